/*
 * Plays sounds described by a table read from resource "/st", with 11 ints per entry. Raw sound
 * data comes from resource "/s", a sequence of records made of an id short, a length short and the
 * bytes, scanned forward by openEntry. queueSound buffers requests for a few ticks, and each
 * tickSlots call plays the highest-priority one through playEntry, which checks user settings and
 * priority before calling the Handler. Music is played by group, picking a random member, and
 * onEntryEnd loops or chains entries. The Handler is created in resetCache, and loadTable must run
 * before sounds are queued or played; calls that check for the Handler do nothing until it exists.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public final class EntryCache {

    /**
     * Kept open between openEntry calls; readPos is the id of the last record header read from it.
     */
    private static DataInputStream stream = null;
    private static int readPos = -1;

    protected static int entryCount = 0;
    // each entry occupies 11 consecutive ints
    protected static int[] entryTable = null;

    private static Handler handler = null;
    private static int musicGroup = -1;
    private static int lastId = -1;
    /**
     * 20 rows of [entry id, ticks left]; an id of -1 marks a free row.
     */
    private static int[][] soundQueue = null;

    /**
     * Entry layout. Slot 0 starts at -1, and entries whose slot 0 is 0 are the ones playEntry and
     * clearAll treat as sounding. Slot 1 holds flags: bit 8 loops in onEntryEnd, bits 48 together
     * gate on either level, and bit 1 allows preload. Slot 2 set to -1 means no sound. The other
     * slots are 3 priority, 4 group, 5 chained next entry, 6 a 4-byte value, 7 level selector, 9
     * preload mark and 10 redirect target.
     */
    public static final void loadTable() {
        try {
            DataInputStream stream = new DataInputStream(RandomUtil.openResource("/st"));
            entryCount = stream.readShort();
            entryTable = new int[entryCount * 11];
            for (int i = 0; i < entryCount; i++) {
                int p = i * 11;
                entryTable[p + 1] = stream.readByte();
                // A flag byte of -1 marks an empty entry; it gets defaults and reads nothing more,
                // so it can never play.
                if (entryTable[p + 1] == -1) {
                    entryTable[p + 1] = 0;
                    entryTable[p + 2] = -1;
                    entryTable[p + 3] = 0;
                    entryTable[p + 4] = -1;
                    entryTable[p + 5] = -1;
                    entryTable[p + 6] = -1;
                    entryTable[p + 7] = -1;
                    entryTable[p + 9] = 0;
                    entryTable[p + 0] = -1;
                    entryTable[p + 10] = -1;
                } else {
                    entryTable[p + 2] = stream.readByte();
                    entryTable[p + 3] = stream.readByte();
                    entryTable[p + 4] = stream.readByte();
                    entryTable[p + 5] = stream.readByte();
                    entryTable[p + 6] = stream.readInt();
                    entryTable[p + 7] = stream.readByte();
                    entryTable[p + 9] = 0;
                    entryTable[p + 0] = -1;
                    entryTable[p + 10] = stream.readByte();
                }
            }
            stream.close();
        } catch (Throwable t) {
            return;
        }
    }

    public static void resetCache() {
        try {
            // The class named SoundPlayer must implement Handler or the cast fails. Closing the
            // stream makes the next openEntry rescan "/s" from the start.
            handler = (Handler) Class.forName("SoundPlayer").newInstance();
            if (stream != null) {
                stream.close();
                stream = null;
            }
            soundQueue = new int[20][2];
            for (int i = 0; i < 20; i++) {
                soundQueue[i][0] = -1;
            }
        } catch (Throwable t) {
            return;
        }
    }

    /**
     * Records are scanned forward only, so ids must be requested in ascending order until
     * something closes the stream; a lower or absent id returns null. With records 3, 5 and 8,
     * asking for 5 skips the body of 3 and reads the body of 5. Any error also returns null.
     */
    protected static InputStream openEntry(int id) {
        ByteArrayInputStream result = null;
        try {
            int len = -1;
            byte[] data = null;
            if (stream == null) {
                stream = new DataInputStream(RandomUtil.openResource("/s"));
                readPos = -1;
            }
            while (readPos < id) {
                readPos = stream.readShort();
                len = stream.readShort();
                if (readPos < id) {
                    stream.skip(len);
                }
            }
            if (readPos == id) {
                data = new byte[len];
                int done = 0;
                while (done < len) {
                    done += stream.read(data, done, len - done);
                }
                result = new ByteArrayInputStream(data);
            }
        } catch (Throwable t) {
        }
        return result;
    }

    public static void selectMusic(int id) {
        setCurrent(id);
    }

    /**
     * A repeated id is ignored. Otherwise clearAll stops the sounding entries and resets the
     * group; -1 leaves silence. A random entry of the new group plays only when level 4 is
     * positive or level 1 or 3 is non-zero.
     */
    public static void setCurrent(int id) {
        if (musicGroup == id) {
            return;
        }
        clearAll();
        musicGroup = id;
        if (musicGroup != -1) {
            if (HG.getUserDefinedLevel(4) > 0 || HG.getUserDefinedLevel(1) != 0 || HG.getUserDefinedLevel(3) != 0) {
                playGroup(musicGroup);
            }
        }
    }

    public static int getLastId() {
        return lastId;
    }

    /**
     * The first free row takes the request with 2 ticks to live; setting i to 20 ends the loop.
     * With all 20 rows busy, the request is dropped.
     */
    public static void queueSound(int slotId) {
        if (handler == null) {
            return;
        }
        for (int i = 0; i < 20; i++) {
            if (soundQueue[i][0] == -1) {
                soundQueue[i][0] = slotId;
                soundQueue[i][1] = 2;
                i = 20;
            }
        }
    }

    /**
     * Each call ages every request, and one that reaches -1 is dropped. A request queued with 2
     * therefore still competes on the next two calls and is gone on the third. Only the
     * highest-priority survivor plays, ties go to the lowest row, and an entry with negative
     * priority is never picked.
     */
    public static void tickSlots() {
        if (handler == null) {
            return;
        }

        int bestSlot = -1;
        int bestPri = -1;

        for (int i = 0; i < 20; i++) {
            if (soundQueue[i][0] < 0) {
                continue;
            }
            soundQueue[i][1] -= 1;
            if (soundQueue[i][1] == -1) {
                soundQueue[i][0] = -1;
                continue;
            }

            int pri = entryTable[soundQueue[i][0] * 11 + 3];
            if (pri > bestPri) {
                bestPri = pri;
                bestSlot = i;
            }
        }

        if (bestPri >= 0) {
            playEntry(soundQueue[bestSlot][0]);
            soundQueue[bestSlot][0] = -1;
        }
    }

    public static final void playEntry(int id) {
        try {
            if (handler == null) {
                return;
            }
            int pid = id * 11;
            // an entry may redirect to another one
            if (entryTable[pid + 10] != -1) {
                id = entryTable[pid + 10];
                pid = id * 11;
            }
            if (entryTable[id * 11 + 2] == -1) {
                return;
            }

            // When both bits 16 and 32 are set, the entry plays if either level 4 or level 5 is
            // positive; otherwise selector 4 or 5 requires that single level.
            if ((entryTable[pid + 1] & 48) == 48) {
                if (Math.max(HG.getUserDefinedLevel(4), HG.getUserDefinedLevel(5)) <= 0) {
                    return;
                }
            } else {
                if (entryTable[pid + 7] == 4 && HG.getUserDefinedLevel(4) <= 0) {
                    return;
                }
                if (entryTable[pid + 7] == 5 && HG.getUserDefinedLevel(5) <= 0) {
                    return;
                }
            }
            if (entryTable[pid + 0] == 0) {
                return;
            }

            // A sounding entry with equal or higher priority blocks this one, and sounding entries
            // with lower priority are released to make room.
            int limit = entryTable[pid + 3];
            for (int i = 0; i < entryCount; i++) {
                if (entryTable[i * 11] == 0) {
                    int playingPri = entryTable[i * 11 + 3];
                    if (playingPri >= limit) {
                        return;
                    }
                    if (playingPri < limit) {
                        releaseEntry(i);
                    }
                }
            }

            handler.handleKeyPress(id);
            handler.handleKeyRelease(id);

            // Closing the stream makes later openEntry calls start again from the first record.
            if (stream != null) {
                stream.close();
                stream = null;
            }

            lastId = id;
        } catch (Throwable t) {
            return;
        }
    }

    /**
     * Counts the group's members, then plays the randomly picked one in table order; with 3
     * members and pick 1, the second one plays. An empty group plays nothing.
     */
    public static final void playGroup(int group) {
        int count = 0;
        for (int i = 0; i < entryCount; i++) {
            if (entryTable[i * 11 + 4] == group) {
                count++;
            }
        }

        if (count > 0) {
            int pick = RandomUtil.nextInt(count);
            int j = 0;

            for (int i = 0; i < entryCount; i++) {
                if (entryTable[i * 11 + 4] == group) {
                    if (j == pick) {
                        playEntry(i);
                        return;
                    }
                    j++;
                }
            }
        }
    }

    /**
     * Follows the redirect like playEntry, so the Handler sees the same id that was played.
     */
    public static final void releaseEntry(int id) {
        if (handler != null) {
            if (entryTable[id * 11 + 10] != -1) {
                id = entryTable[id * 11 + 10];
            }
            handler.handleKeyRepeat(id);
            lastId = -1;
        }
    }

    /**
     * Releases each sounding entry by its own index, without following redirects.
     */
    public static final void clearAll() {
        if (handler != null) {
            for (int i = 0; i < entryCount; i++) {
                if (entryTable[i * 11] == 0) {
                    handler.handleKeyRepeat(i);
                }
            }
            lastId = -1;
            musicGroup = -1;
        }
    }

    public static final void pauseAll() {
        try {
            if (handler != null) {
                handler.start();
            }
        } catch (Throwable t) {
        }
    }

    public static final void resumeAll() {
        try {
            if (handler != null) {
                handler.stop();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Marks, in slot 9, the group members that have no redirect and have flag bit 1 set; a
     * negative group is ignored.
     */
    public static void markPreload(int group) {
        if (group < 0) {
            return;
        }

        for (int i = 0; i < entryCount; i++) {
            if (entryTable[i * 11 + 4] == group) {
                int j = i;
                if (j >= 0 && j < entryCount) {
                    int p = j * 11;
                    if (entryTable[p + 10] == -1 && (entryTable[p + 1] & 1) != 0) {
                        entryTable[p + 9] = 1;
                    }
                }
            }
        }
    }

    /**
     * A missing Handler raises an exception here, which the catch swallows.
     */
    public static void applyPreload() {
        try {
            handler.pause();
            if (stream != null) {
                stream.close();
                stream = null;
            }
        } catch (Throwable t) {
        }
    }

    /**
     * No null check, so this needs a Handler from resetCache.
     */
    public static void applySoundSettings() {
        handler.reset();
    }

    /**
     * pid is taken before id may be replaced below. A looping entry (bit 8) replays a random
     * member of its group, or itself if it has no group. A chained entry in slot 5 then plays, and
     * if that entry loops, its group becomes the current music group.
     */
    protected static void onEntryEnd(int id) {
        int pid = id * 11;

        releaseEntry(id);
        if ((entryTable[pid + 1] & 8) != 0) {
            int idx = entryTable[pid + 4];
            if (idx != -1) {
                playGroup(idx);
            } else {
                playEntry(id);
            }
        }

        if (entryTable[pid + 5] != -1) {
            id = entryTable[pid + 5];
            int g = entryTable[id * 11 + 4];
            if ((entryTable[id * 11 + 1] & 8) != 0) {
                musicGroup = g;
            }
            playEntry(id);
        }
    }

    /**
     * No null check, so this needs a Handler from resetCache.
     */
    public static void onVolumeChange(int setting, int entry) {
        handler.setPosition(setting, entry);
    }

}
