/*
 * Holds a string-keyed map in memory that FileStore loads on construction, and writes it back only
 * when persist is called. The type picks the storage: 1 is the cache map, 3 the external map, any
 * other value the internal map. The type's decimal text is the name in each case.
 */
package app.datepicker;

import java.util.HashMap;

public class DataStore {
    public DataStore(int type) {
        this.type = type;

        if(type==1) {
            values = FileStore.readCacheMap(type+"");
        }else if(type==3){
            values = FileStore.readExtMap(type+"");
        }else{
            values = FileStore.readInternalMap(type+"");
        }
        // When nothing is stored yet the map starts empty, so get and put never meet a null map.
        if (values == null) {
            values = new HashMap<>();
        }
    }

    private int type ;
    private HashMap<String, Object> values;

    /**
     * Only the in-memory map is replaced; the stored copy keeps its contents until persist runs.
     */
    public final void clear() {
        values = new HashMap<>();
    }

    public final void persist() {
        if(type==1) {
            FileStore.writeCacheMap(values,type+"");
        }else if(type==3){
            FileStore.writeExtMap(values,type+"");
        }else {
            FileStore.writeInternalMap(values,type+"");
        }
    }

    public final Object get(String name) {
        return values.get(name);
    }

    public final void put(String key, Object value) {
        values.put(key, value);
    }
}
