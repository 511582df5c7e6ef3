/*
 * Stand-in for the client's managed settings (pushed by administrators): a node's key is read
 * from the Java system property "qualifier.key".
 */
package com.ibm.rcp.managedsettings;

public class ManagedSettingsScope {

	public Node getNode(String qualifier) {
		return new Node(qualifier);
	}

	public static class Node {
		private final String qualifier;

		Node(String qualifier) {
			this.qualifier = qualifier;
		}

		public String get(String key, String defaultValue) {
			return System.getProperty(qualifier + "." + key, defaultValue);
		}

		public boolean getBoolean(String key, boolean defaultValue) {
			String value = get(key, null);
			if (value == null)
				return defaultValue;
			return "1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim());
		}
	}
}
