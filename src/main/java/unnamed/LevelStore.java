/*
 * Persists the chosen level as one byte in record 1 of the record store named "level", through a
 * single shared instance. loadLevel returns the stored byte, or 2 when the record is missing or
 * the store fails. saveLevel overwrites record 1 when the store already has records and adds one
 * otherwise. Both methods attempt to close the store on every exit path.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class LevelStore {
    public static final LevelStore instance = new LevelStore();

    private LevelStore() {
    }

    /**
     * On a new, empty store getRecord(1) throws InvalidRecordIDException, a RecordStoreException,
     * so the first run yields level 2.
     */
    public final int loadLevel() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("level", true);
            byte[] data = recordStore.getRecord(1);
            if (data != null) {
                try {
                    // The store is closed before parsing, as only the copied byte array is needed
                    // from here on.
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                }
                ByteArrayInputStream bArrayInputStream = new ByteArrayInputStream(data);
                DataInputStream dataIS = new DataInputStream(bArrayInputStream);
                try {
                    // readByte sign-extends, so the low eight bits written by saveLevel come back
                    // as a signed byte value.
                    int level = dataIS.readByte();
                    dataIS.close();
                    return level;
                } catch (IOException e) {
                    return 2;
                }
            }
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
            return 2;
        } catch (RecordStoreException ex) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
            return 2;
        } catch (Throwable error) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
            throw error;
        }
    }

    public final void saveLevel(int level) {
        ByteArrayOutputStream bArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(bArrayOutputStream);
        try {
            // writeByte keeps only the low eight bits of level; levels 1 to 4 fit.
            dataOutputStream.writeByte(level);
            dataOutputStream.close();
            byte[] data = bArrayOutputStream.toByteArray();
            RecordStore recordStore = null;
            try {
                recordStore = RecordStore.openRecordStore("level", true);
                // Writing record 1 relies on the first record added to a store getting ID 1.
                if (recordStore.getNumRecords() != 0) {
                    recordStore.setRecord(1, data, 0, data.length);
                } else {
                    recordStore.addRecord(data, 0, data.length);
                }
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                }
            } catch (RecordStoreException ex) {
                // A store error is dropped after the close attempt, so the previously saved level
                // stays in place.
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                }
            } catch (Throwable error) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                }
                throw error;
            }
        } catch (IOException ex) {
        }
    }
}
