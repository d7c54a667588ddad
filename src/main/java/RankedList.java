/**
 * Keeps the first count slots of order sorted ascending by a key computed from a unit record.
 * insertSorted adds an entry in place, and moveEntry re-sorts one entry after its key changes,
 * relying on the others still being in order.
 */
public final class RankedList {
    public static int count;
    public static int[] order;

    /**
     * Entry 1 and any code below 100 map to unit 0, while 100 to 199 and 200 up index rows of
     * guestStats and staffStats. Fields 2, 1, 4 and 3 weigh 1000000, 10000, 100 and 1, so fields
     * 2=3, 1=5, 4=7, 3=9 give 3050709.
     */
    private static int sortKey(int entry) {
        short unitId = 0;
        if (entry == 1) {
            unitId = 0;
        }

        if (entry >= 100 && entry < 200) {
            unitId = UnitAi.guestStats[entry - 100][0];
        }

        if (entry >= 200) {
            unitId = UnitAi.staffStats[entry - 200][0];
        }

        return UnitMover.units[unitId][2] * 1000000 + UnitMover.units[unitId][4] * 100 + (UnitMover.units[unitId][1] * 10000 + UnitMover.units[unitId][3]);
    }

    public static void insertSorted(int entry) {
        int key = sortKey(entry);
        int position = 0;

        int i;
        for (i = 0; i < count; ++i) {
            // Stops at the first key that is not smaller, so ties go before equal entries: keys
            // 10, 20, 30 with a new 20 give position 1.
            if (sortKey(order[i]) < key) {
                position = i + 1;
            } else {
                position = i;
                i = count;
            }
        }

        // count is incremented first and order[count] is written, so order needs room for one slot
        // past the new count.
        for (i = ++count; i > position; --i) {
            order[i] = order[i - 1];
        }

        order[position] = entry;
    }

    public static void moveEntry(int entry, boolean towardFront) {
        int index = 0;

        // An entry that is not found is treated as index 0; with duplicates, the last match wins.
        for (int i = 0; i < count; ++i) {
            if (order[i] == entry) {
                index = i;
            }
        }

        int key = sortKey(entry);
        if (towardFront && index > 0) {
            for (int pos = index; pos > 0; --pos) {
                // Strict comparisons stop at the first neighbour with an equal key, so equal keys
                // keep their relative order.
                if (key < sortKey(order[pos - 1])) {
                    int swap = order[pos];
                    order[pos] = order[pos - 1];
                    order[pos - 1] = swap;
                } else {
                    pos = 0;
                }
            }
        } else if (!towardFront && index < count - 1) {
            for (int pos = index; pos < count - 1; ++pos) {
                if (key > sortKey(order[pos + 1])) {
                    int swap = order[pos];
                    order[pos] = order[pos + 1];
                    order[pos + 1] = swap;
                } else {
                    pos = count - 1;
                }
            }
        }

    }
}
