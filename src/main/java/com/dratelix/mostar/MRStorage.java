/*
 * Key-value map for one numbered storage domain, loaded through FileObj when it is built and
 * written back only when commit is called. The domain number, as a string, is the name given to
 * FileObj. DomainTemp and DomainLibrary each use their own read/write pair; every other value,
 * including DomainDocument and DomainSecure, uses the plain pair.
 */
package com.dratelix.mostar;

import java.util.HashMap;

public class MRStorage {

    public static final int DomainTemp = 1;
    public static final int DomainDocument = 2;
    public static final int DomainLibrary = 3;
    public static final int DomainSecure = 4;

    private int domain;

    private HashMap<String,Object> data;
    public MRStorage(int domain) {
        this.domain = domain;
        if (domain==DomainTemp)
            data = FileObj.readCacheHashMap("" + domain);
        else if (domain==DomainLibrary)
            data = FileObj.readExtHashMap("" + domain);
        else
            data = FileObj.readHashMap("" + domain);

        // A load that returns null gives an empty map.
        if (data==null)
            data = new HashMap<String, Object>();
    }
    public final void commit()
    {
        if (domain==DomainTemp)
            FileObj.writeCacheHashMap(data,"" + domain);
        else if (domain==DomainLibrary)
            FileObj.writeExtHashMap(data,"" + domain);
        else
            FileObj.writeHashMap(data,"" + domain);
    }
    public final Object get(String key)
    {
        return data.get(key);
    }
    /**
     * Changes only the in-memory map; commit persists it.
     */
    public final void set(String key, Object val)
    {
        data.put(key,val);
    }
    /**
     * Replaces the map in memory only; the stored data is cleared at the next commit.
     */
    public final void clear()
    {
        data = new HashMap<String, Object>();
    }
}
