/*
 * Wraps a shared Random for bounded integers, gives sine and cosine in fixed point, reads
 * class-path resources, and keeps saves in the record store. Each logical save id has its own
 * record store named "hg" plus the id, with the data in record 1. Saving takes two steps.
 * openWriter remembers the id and returns a stream over an in-memory buffer, and closeStore then
 * copies that buffer into the store. The calls must come in that order, and since the id and
 * buffer are static, only one write can be pending at a time.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

public final class RandomUtil {
    private static Random random = new Random();

    // the logical record that openWriter last gave out, and what was written to it
    private static int writerId;
    private static ByteArrayOutputStream written;

    // 0..n-1; 0 when n <= 0
    public static int nextInt(int n) {
        return n <= 0 ? 0 : random.nextInt(n);
    }

    // min..max, both included
    public static int nextRange(int min, int max) {
        // nextRange(3, 5) is 3 + nextInt(3), so 3, 4 or 5; a max below min gives min, through
        // nextInt's zero case.
        return min + nextInt(max - min + 1);
    }

    // 512 steps a turn, 16.16 fixed point
    public static int sin(int a) {
        // a = 128 is a quarter turn: 128 * PI / 256 = PI / 2, whose sine 1.0 becomes 65536; the
        // cast truncates toward zero.
        return (int) (Math.sin(a * Math.PI / 256) * 65536);
    }

    public static int cos(int a) {
        return (int) (Math.cos(a * Math.PI / 256) * 65536);
    }

    public static InputStream openResource(String name) {
        return RandomUtil.class.getResourceAsStream(name);
    }

    // a whole text resource, UTF-8
    public static String readText(String name) throws IOException {
        InputStream in = openResource(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), "UTF-8");
    }

    public static String getAppProperty(String key) {
        return key == null ? null : HG.instance.getAppProperty(key);
    }

    // logical record id (0..17) is record 1 of the record store "hg" + id
    public static boolean hasSave(int id) {
        try {
            // Opened without creating it, so a missing store throws, and any failure counts as no
            // save.
            RecordStore store = RecordStore.openRecordStore("hg" + id, false);
            int count = store.getNumRecords();
            store.closeRecordStore();
            return count > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static DataInputStream openReader(int id) throws Exception {
        RecordStore store = RecordStore.openRecordStore("hg" + id, false);
        // Record 1 is the first id a record store assigns, and it is the record closeStore writes.
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    public static DataOutputStream openWriter(int id) {
        writerId = id;
        written = new ByteArrayOutputStream();
        return new DataOutputStream(written);
    }

    // stores what was written since the last openWriter
    public static void closeStore() throws Exception {
        byte[] data = written.toByteArray();
        RecordStore store = RecordStore.openRecordStore("hg" + writerId, true);
        try {
            // A new, empty store gets its first record through addRecord; later saves overwrite
            // record 1 in place.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } finally {
            // The store is closed even when writing fails, and the exception still propagates.
            store.closeRecordStore();
        }
    }
}
