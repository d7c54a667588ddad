/**
 * Turns queued key and touch events into per-frame calls on HG. queueAction and setTouch only
 * record events in static masks and touch fields. update, called once per frame, settles those
 * masks, dispatches the touch gesture, then walks KeyTable.keyMappings to fire press, repeat,
 * double-press and release handlers. rebuildMasks should run once before update, which reads slot
 * 3 of each mapping as a key bit mask. A key handler returning true triggers clearPending, which
 * releases every key and ends the gesture.
 */
public final class InputTracker {

    /**
     * One bit per keyCodes pair, indexed as indexOf returns: keys currently down after update
     * settles the queues.
     */
    private static int activeMask = 0;
    /**
     * Presses and releases queued since the last update; a release queued in the same frame as its
     * press is held back one frame.
     */
    private static int pressMask = 0;
    private static int releaseMask = 0;
    /**
     * One bit per mapping index, not per key: mappings found active in the last update, used to
     * tell repeats from fresh presses.
     */
    private static int heldMask = 0;
    private static int lastHeldMask = 0;

    /**
     * Gesture code from setTouch: 1 release, 2 press, 3 drag, 0 none.
     */
    private static int state = 0;
    private static int touchX = 0;
    private static int touchY = 0;
    private static int lastState = 0;
    /**
     * Press point, then after each unconsumed update the current point, so onPointerDrag receives
     * the previous position.
     */
    private static int startX = 0;
    private static int startY = 0;
    private static int lastFrame = 0;

    /**
     * Rewrites each row in place to four ints: the first three slots copied (value passed to
     * HG.onKey, flags, last press tick) and a key bit mask in slot 3. A row {a, f, t, k1, k2} with
     * k1 at pair 0 and k2 at pair 2 gets slot 3 = 0b101.
     */
    public static void rebuildMasks() {
        int i = KeyTable.keyMappings.length;
        int[] m;
        int[] n;
        while (--i >= 0) {
            m = KeyTable.keyMappings[i];
            n = new int[4];
            KeyTable.keyMappings[i] = n;
            System.arraycopy(m, 0, n, 0, 3);
            int j = m.length;
            // entries after the first three are key codes, folded into a bit mask in slot 3
            while (--j >= 3) {
                n[3] |= 1 << indexOf(m[j]);
            }
        }
    }

    public static void update() {
        boolean consumed = false;
        switch (state) {
            default:
                break;

            case 1:
                switch (lastState) {
                    case 2:
                        // A release after a press is a tap; HG may consume it before the corner
                        // soft keys are checked.
                        consumed = HG.onPointerPressOrRelease(touchX, touchY, true);
                        lastFrame = HG.frameTicks;
                        if (!consumed) {
                            // bottom corners act as the soft keys
                            if (touchX > 0 && touchX < 48 && touchY > Layout.height - 48 && touchY < Layout.height) {
                                // Press and release queued together leave the mapping active for
                                // this frame's key pass only.
                                queueAction(-6, true);
                                queueAction(-6, false);
                                consumed = true;
                                // Leaves only the inner switch, so onPointerReleased still runs.
                                break;
                            }
                            if (touchX > Layout.width - 48 && touchX < Layout.width && touchY > Layout.height - 48 && touchY < Layout.height) {
                                queueAction(-7, true);
                                queueAction(-7, false);
                                consumed = true;
                            }
                        }
                        break;

                    default:
                        break;
                }
                HG.onPointerReleased(touchX);
                state = 0;
                break;

            case 0:
                // With no gesture pending, a shown screen marks the frame consumed, keeping
                // lastState unchanged.
                if (HG.hasScreen()) {
                    consumed = true;
                }
                break;

            case 2:
                // The first frame of a press goes to onPointerPressOrRelease with false; later
                // frames go to onPointerHeld.
                if (lastState == 0) {
                    consumed = HG.onPointerPressOrRelease(touchX, touchY, false);
                } else {
                    consumed = HG.onPointerHeld(touchX, touchY);
                }
                break;

            case 3:
                consumed = HG.onPointerDrag(touchX, touchY, startX, startY);
                break;
        }

        // A consumed gesture is dropped; otherwise the current point becomes the reference for the
        // next drag step.
        if (consumed) {
            state = 0;
        } else {
            lastState = state;
            startX = touchX;
            startY = touchY;
        }

        lastHeldMask = heldMask;
        heldMask = 0;
        activeMask |= pressMask;

        // Releases of keys pressed this same frame survive one more update. Press and release of
        // bit 4 together: activeMask gains 0x10, t = 0x10 & ~0x10 = 0, so the key is down now;
        // next update pressMask is 0, t = 0x10, and it goes up.
        if (releaseMask != 0) {
            releaseMask &= activeMask;
            int t = releaseMask;
            t &= ~pressMask;
            releaseMask &= ~t;
            activeMask &= ~t;
        }
        pressMask = 0;

        int mask = activeMask;
        int i = KeyTable.keyMappings.length;
        while (--i >= 0) {
            boolean fired = false;
            // Held last frame and none of its keys waiting for release.
            boolean wasHeld = (lastHeldMask & (1 << i)) != 0 && (releaseMask & KeyTable.keyMappings[i][3]) == 0;
            int[] m = KeyTable.keyMappings[i];
            int flags = m[1];
            int activeFlag = (m[3] & mask) != 0 ? 1 : 0;

            if (activeFlag != 0) {
                heldMask |= 1 << i;

                if (wasHeld) {
                    if ((flags & 2) != 0) {
                        fired = HG.onKey(m[0], false, true);
                    }
                } else {
                    boolean doublePress = false;
                    int now = HG.frameTicks;

                    // Flag 4 mappings fire on a second press within 500 ticks of the stored press
                    // tick.
                    if ((flags & 4) != 0) {
                        int last = m[2];
                        doublePress = now - last <= 500;
                        if (doublePress) {
                            // a later press of an unrelated mapping cancels the double press
                            int j = KeyTable.keyMappings.length;
                            while (--j >= 0) {
                                if (KeyTable.keyMappings[j][2] > last && (KeyTable.keyMappings[j][3] & m[3]) == 0) {
                                    doublePress = false;
                                    break;
                                }
                            }
                        }
                    }

                    // Recorded on every fresh press, fired or not.
                    m[2] = now;
                    if ((flags & 1) != 0 || doublePress) {
                        fired = HG.onKey(m[0], doublePress, false);
                    }
                }
            } else if (wasHeld) {
                // Mapping went up since last frame.
                fired = HG.flushInput();
            }

            // Lower-index mappings are skipped this frame and keep their heldMask bits clear.
            if (fired) {
                clearPending();
                return;
            }
        }
    }

    /**
     * Scans keyCodes as pairs from the end, matching even slots only; a match at slot 4 returns 2,
     * no match returns -1.
     */
    private static int indexOf(int keyCode) {
        int i = KeyTable.keyCodes.length;
        do {
            i -= 2;
            if (i < 0) {
                return -1;
            }
        } while (KeyTable.keyCodes[i] != keyCode);
        return i >> 1;
    }

    public static void queueAction(int keyCode, boolean pressed) {
        int r = indexOf(keyCode);
        if (pressed) {
            // A press first marks every down or queued key for release and drops the touch
            // gesture.
            clearPending();
            pressMask |= 1 << r;
        } else {
            releaseMask |= 1 << r;
        }
    }

    public static void setTouch(int x, int y, int type) {
        switch (type) {
            case 1:
                state = 1;
                touchX = x;
                touchY = y;
                break;

            case 2:
                state = 2;
                startX = x;
                startY = y;
                touchX = x;
                touchY = y;
                break;

            case 3:
                // Once dragging, every move updates the point.
                if (state == 3) {
                    touchX = x;
                    touchY = y;
                } else {
                    int dx = Math.abs(startX - x);
                    int dy = Math.abs(startY - y);
                    // Dragging starts past a Manhattan distance of 20 from the start: (10,10) to
                    // (25,18) gives 15 + 8 = 23.
                    if (dx + dy > 20) {
                        state = 3;
                        touchX = x;
                        touchY = y;
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Marks every down or queued key for release, settled by the next update, instead of clearing
     * activeMask at once.
     */
    public static void clearPending() {
        releaseMask |= activeMask | pressMask;
        lastState = state = 0;
    }

    /**
     * Joins the group's key names with ", ", adds ":\n" and the text when textId is not -1, and
     * ends with two newlines: names A, B with text T give "A, B:\nT\n\n".
     */
    public static String describe(int groupIndex, int textId) {
        StringBuffer sb = new StringBuffer();
        int[] keyNameIds = KeyTable.keyGroups[groupIndex];
        int len = keyNameIds.length;
        for (int i = 0; i < len; i++) {
            sb = sb.append(TextWrapper.getText(keyNameIds[i]));
            if (i + 1 < len) {
                sb = sb.append(',').append(' ');
            }
        }
        if (textId != -1) {
            sb = sb.append(':').append('\n').append(TextWrapper.getText(textId));
        }
        sb = sb.append('\n').append('\n');
        return sb.toString();
    }
}
