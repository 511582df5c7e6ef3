/*
 * Carries the query text, search type and alternate language of one search as a mutable holder;
 * the constructor sets all three fields and each has a plain getter and setter.
 */
package com.ibm.workplace.typeahead.ipc.provider;

public class RemoteSearchData {
	private String _query;
    private int    _type;
    private String _altLang;
    
    public RemoteSearchData(String query, int type, String altLang){
        this._query = query;
        this._type = type;
        this._altLang = altLang;
        
    }
    public String getQuery() {
        return _query;
    }
    public void setQuery(String query) {
        _query = query;
    }
    public int getType() {
        return _type;
    }
    public void setType(int type) {
        _type = type;
    }
    public String getAltLang() {
        return _altLang;
    }
    public void setAltLang(String altLang) {
        _altLang = altLang;
    }
}
