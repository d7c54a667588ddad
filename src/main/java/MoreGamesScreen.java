/*
 * Builds a "more games" screen from a descriptor resource "/mi" and from values returned by
 * RandomUtil.getAppProperty, which override the file's values in one Hashtable. start() parses
 * that data and picks a state: 0 when a single link to open is configured, 2 when a list of game
 * entries (plus an optional operator entry) is ready, or -1 when nothing loaded. handleEvent then
 * adds one menu item, and handleKey, matches and hasFlag move the shared selected index or open
 * links. resume rebuilds the image, clip rectangle and wrapped description for the selected entry,
 * pause advances scrolling, and paint draws from that shared state, so start must run first and
 * resume before paint.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game entries are numbered from 1; when an operator name exists, gameCount includes it and the
 * operator takes the last index, gameCount itself.
 */
public final class MoreGamesScreen implements MenuScreen {
  private String name;
  /**
   * Either the fixed code 65669 or the value TextWrapper.internText returns for the configured
   * name; it is passed in the menu item built by handleEvent.
   */
  private int nameCode;
  private String url;
  // -1: nothing loaded, 0: html games link, 2: game list loaded
  private int state = -1;
  /**
   * Counts game entries plus one for the operator entry when present, so it is also the highest
   * valid selected index.
   */
  private int gameCount = 0;
  /**
   * Maps property keys to string values; each later loadProperty call replaces a value with the
   * one from RandomUtil.getAppProperty when that is non-null.
   */
  private Hashtable properties = null;

  private Image softkeys = null;

  // Current game image and displacement

  private Image gameImage = null;
  /**
   * Top of the centred game image; resume recomputes it to centre the image and text vertically.
   */
  private int imageY = 5;

  // Text clipping/scrolling

  private int clipX = 0;
  private int clipY = 0;
  private int clipWidth = 0;
  private int clipHeight = 0;
  /**
   * Pixels scrolled through the description; paint turns it into a first line and a sub-line
   * offset.
   */
  private int scrollOffset = 0;
  /**
   * Countdown before scrolling starts: pause subtracts 100 per call, so from 800 the ninth call is
   * the first to scroll.
   */
  private int scrollTimer = 0;

  /**
   * Wrapped description or message lines; null means no text is drawn and pause does not scroll.
   */
  private String[] descLines = null;

  /**
   * One sixth of the icon strip width, since the strip holds six equal frames; if the strip cannot
   * be loaded, both sizes fall back to the font height.
   */
  private int softkeyWidth = 0;
  private int softkeyHeight = 0;

  /**
   * One-based index of the shown entry.
   */
  private int selected = 1;

  /**
   * True while a full-screen message from showText is shown instead of an entry.
   */
  private boolean textMode = false;

  private boolean canOpenBrowser = true;
  private boolean exitAppEnabled = false;
  /**
   * When true, entries whose getLink is null are skipped during navigation and in the arrow count.
   */
  private boolean hookImages = false;

  // Color scheme: game bg/desc, operator bg/desc, not available bg/desc
  private int[] colors = new int[6];

  private String visitText;
  private String backText;

  /**
   * Touch x recorded by matches so hasFlag can measure a horizontal swipe from it.
   */
  private int lastTouchX;

  /**
   * Each call starts from an empty table; on every early return the state stays at its old value,
   * which is -1 unless an earlier call set it.
   */
  public final void start() {
    properties = new Hashtable();

    // Try to load mi file. If mi file successfully loaded go on
    if (!loadDescriptor()) {
      state = -1;
      return;
    }

    // Set midlet name
    name = fetchProperty("moregames.name");
    if (name == null) {
      nameCode = 65669;
    } else {
      nameCode = TextWrapper.internText(name, false);
    }

    // Firstly check, is there html game for loading
    url = RandomUtil.getAppProperty(fetchProperty("moregames.url.jad.key"));
    if (url == null) {
      url = fetchProperty("moregames.url");
    }
    if (url != null) {
      // An html games link replaces the game list; a non http:// link while hooking leaves the state unset
      // user can browse link with command PLATFORM REQUEST
      if (isHttpLink(url) || !"true".equals(fetchProperty("moregames.hook.images.and.link"))) {
        state = 0;
        return;
      }
      return;
    }

    // Extract hook images and link property
    if (fetchProperty("moregames.hook.images.and.link") != null) {
      if (fetchProperty("moregames.hook.images.and.link").equals("true")) {
        hookImages = true;
      }
    }

    // Getting count of games from miglet
    // Miglets can includes several game info
    // So find all properties of games and their count
    int index = 1;
    int hookedLinks = 0;
    // The post-increment moves index past the entry being tested, so the body steps back to read
    // that entry's link and then forward again; e.g. testing game 1 leaves index 2, reads link 1,
    // restores 2. Counting stops at the first missing name, so entries must be numbered without
    // gaps.
    while (getProperty("moregames.game." + (index++) + ".name") != null) {
      if (hookImages) {
        String properLink = getProperty("moregames.game." + (--index) + ".link");
        if (!isHttpLink(properLink)) {
          hookedLinks++;
        }
        index++;
      }
      gameCount++;
    }
    if (hookedLinks == gameCount && hookImages) {
      gameCount = 0;
      return;
    }

    // If operator info loaded successfully then add it to general game count
    if (fetchProperty("moregames.operator.name") != null) {
      // Adding the operator here makes it the entry at index gameCount.
      gameCount++;
    }

    // If link for operator is set by key, try to get appropriate link from jar properties
    String operatorLink;
    if (fetchProperty("moregames.operator.link.jad.key") != null) {
      // Puts the resolved operator link into the table, replacing any operator link read earlier.
      operatorLink = fetchProperty(fetchProperty("moregames.operator.link.jad.key"));
      if (operatorLink != null) {
        properties.put("moregames.operator.link", operatorLink);
      }
    }

    // Extract labels for Visit and Back soft keys if they are set in miglet
    if (fetchProperty("moregames.text.visit") != null) {
      visitText = fetchProperty("moregames.text.visit");
    }
    if (fetchProperty("moregames.text.back") != null) {
      backText = fetchProperty("moregames.text.back");
    }

    // Check platform request support
    if (fetchProperty("moregames.device.platformrequest") != null) {
      // Any value other than "true" disables opening links in a browser.
      canOpenBrowser = fetchProperty("moregames.device.platformrequest").equals("true");
    }

    // Check if exit application option enabled
    if (fetchProperty("moregames.text.exitapp") != null) {
      exitAppEnabled = true;
    }

    // Selecting first shown game during hookImages

    if (hookImages) {
      // Skip to the first game that has a link
      while (getLink(selected) == null) {
        selected++;
      }
    }

    // Set colors for backgrounds and descriptions

    String colorHex;

    // Values are hex without a prefix, e.g. "ff0000" gives 0xff0000; text that is not valid hex
    // throws NumberFormatException out of start.
    if ((colorHex = fetchProperty("moregames.color.game.bg")) != null) {
      colors[0] = Integer.parseInt(colorHex, 16);
    } else {
      colors[0] = 0x000000;
    }

    if ((colorHex = fetchProperty("moregames.color.game.desc")) != null) {
      colors[1] = Integer.parseInt(colorHex, 16);
    } else {
      colors[1] = 0xffffff;
    }

    if ((colorHex = fetchProperty("moregames.color.operator.bg")) != null) {
      colors[2] = Integer.parseInt(colorHex, 16);
    } else {
      colors[2] = 0x000000;
    }

    if ((colorHex = fetchProperty("moregames.color.operator.desc")) != null) {
      colors[3] = Integer.parseInt(colorHex, 16);
    } else {
      colors[3] = 0xffffff;
    }

    if ((colorHex = fetchProperty("moregames.color.na.bg")) != null) {
      colors[4] = Integer.parseInt(colorHex, 16);
    } else {
      colors[4] = 0x000000;
    }

    if ((colorHex = fetchProperty("moregames.color.na.desc")) != null) {
      colors[5] = Integer.parseInt(colorHex, 16);
    } else {
      colors[5] = 0xffffff;
    }

    state = 2;
  }

  /**
   * Adds one item to menu 0; the item arrays differ only in the code after nameCode, which depends
   * on whether a single link or the game list is offered.
   */
  public final void handleEvent(GameScreen gameScreen) {
    if (gameScreen == null || state == -1) {
      return;
    }
    // no games and no html game
    if (url == null && gameCount == 0) {
      return;
    }
    switch (gameScreen.currentMenu) {
      case 0:
        int mode = gameScreen.getMenuId();
        // Any positive menu id is reduced to 1 before it is passed to addItem.
        if (mode > 0) {
          mode = 1;
        }
        if (state == 0) {
          gameScreen.addItem(
                  new int[]{202, 0, 0, nameCode, 24577, 0},
                  mode);
        } else {
          gameScreen.addItem(
                  new int[]{202, 0, 0, nameCode, 24578, 0},
                  mode);
        }
        return;
    }
  }

  /**
   * Returns true when the key was consumed; codes 3 and 4 step entries, 7 and 9 are the left and
   * right soft keys.
   */
  public final boolean handleKey(int key) {
    //In text mode (game, help etc) handle key differently
    if (textMode) {
      switch (key) {
        // Left soft key: open page in a web browser
        case 7:
          if (canOpenBrowser) {
            launchGame(selected);
            return true;
          }
          break;

        // Right soft key: return to game list
        case 9:
          // Clears the message clip and text, then resume rebuilds the view for the same selected
          // entry.
          textMode = false;
          clipX = 0;
          clipY = 0;
          clipHeight = 0;
          clipWidth = 0;
          descLines = null;
          resume();
          return true;
      }
    } else {
      switch (key) {
        // Previous game

        case 3:
          if (hookImages) {
            // Walks down to the next linked entry; below 0 it wraps to gameCount + 1 so the next
            // pre-decrement lands on gameCount. E.g. from 1: index 0 has no link, -1 wraps, then
            // gameCount is tested.
            while (getLink(--selected) == null) {
              if (selected < 0) {
                selected = gameCount + 1;
              }
            }
          } else if (selected > 1) {
            selected--;
          } else {
            selected = gameCount;
          }
          resume();
          return true;

        // Next game

        case 4:
          if (hookImages) {
            // Past gameCount it wraps to 0 so the next pre-increment tests entry 1.
            while (getLink(++selected) == null) {
              if (selected > gameCount) {
                selected = 0;
              }
            }
          } else if (selected < gameCount) {
            selected++;
          } else {
            selected = 1;
          }
          resume();
          return true;

        // Left soft key: visit selected game

        case 7:
          if (gameCount > 0) {
            // With a browser both branches act alike; they differ only without one, where an
            // operator-only list does nothing.
            if (getProperty("moregames.operator.name") != null && gameCount == 1) {
              if (canOpenBrowser) {
                if (exitAppEnabled) {
                  // Shows the exit message first; in text mode the left soft key then launches the
                  // selected entry.
                  showText(getProperty("moregames.text.exitapp"));
                } else {
                  launchGame(selected);
                }
              }
            } else {//common game selecting
              if (canOpenBrowser) {
                if (exitAppEnabled) {
                  showText(getProperty("moregames.text.exitapp"));
                } else {
                  launchGame(selected);
                }

              } else {
                if (getProperty("moregames.operator.name") != null
                        && gameCount == selected) {
                  // Without a browser the operator entry already shows the no-browser text, so no
                  // message replaces it.
                  return true;
                }
                showText(getProperty("moregames.text.nobrowser"));
              }
            }
          }
          return true;

        // Right soft key: close menu

        case 9:
          ModuleBridge.deactivate();
          // Free buttons icons memory
          gameImage = softkeys = null;
          return true;
      }
    }
    return false;
  }

  /**
   * Maps a touch to a key: the vertical middle band at the left or right edge steps back or
   * forward, and the bottom corners act as soft keys. E.g. on a 240x320 screen with 20x20 icons, x
   * 0..40 and y 140..180 is "previous". The first matching region wins.
   */
  public final boolean matches(int x, int y) {
    lastTouchX = x;
    if (x >= 0 && x <= softkeyWidth * 2 && y >= (Layout.height >> 1) - softkeyHeight && y <= (Layout.height >> 1) + softkeyHeight) {
      return handleKey(3);
    }
    if (x >= Layout.width - softkeyWidth * 2 && x <= Layout.width && y >= (Layout.height >> 1) - softkeyHeight && y <= (Layout.height >> 1) + softkeyHeight) {
      return handleKey(4);
    }
    if (x >= 0 && x <= softkeyWidth * 2 && y >= Layout.height - softkeyHeight * 2 && y <= Layout.height) {
      return handleKey(7);
    }
    if (x >= Layout.width - softkeyWidth * 2 && x <= Layout.width && y >= Layout.height - softkeyHeight * 2 && y <= Layout.height) {
      return handleKey(9);
    }

    return false;
  }

  /**
   * Treats a horizontal move longer than a third of the width as a swipe; e.g. width 240 gives 80,
   * so moving from 200 to 100 steps to the previous entry.
   */
  public final boolean hasFlag(int x) {
    int swipeMin = Layout.width / 3;
    if (lastTouchX - x > swipeMin) {
      return handleKey(3);
    } else if (x - lastTouchX > swipeMin) {
      return handleKey(4);
    }
    return false;
  }

  private void launchGame(int i) {
    String link = getLink(i);
    // Entries without a link, or with an empty one, are ignored.
    if (link == null || link.equals("")) {
      return;
    }
    Platform.openUrl(link);
  }

  /**
   * Draws in layers: background and image, then the scrolling text inside its clip, then arrows
   * and soft key icons, each clipped to one frame of the strip.
   */
  public final void paint(Graphics g) {
    Layout.resetClip(g);
    Layout.fillBackground(g, colors[0]);
    g.setColor(colors[1]);
    if (!textMode) {
      // The operator entry uses its own colours and its image sits at the bottom right; game
      // images are centred at imageY.
      if (getProperty("moregames.operator.name") != null && selected == gameCount) {
        if (canOpenBrowser) {
          Layout.fillBackground(g, colors[2]);
          g.setColor(colors[3]);
        } else {
          Layout.fillBackground(g, colors[4]);
          g.setColor(colors[5]);
        }
        if (gameImage != null) {
          g.drawImage(gameImage,
                  Layout.width,
                  Layout.height - softkeyHeight,
                  Graphics.BOTTOM | Graphics.RIGHT);
        }
      } else if (gameImage != null) {
        g.drawImage(gameImage,
                Layout.width >> 1,
                imageY,
                Graphics.TOP | Graphics.HCENTER);
      }
    }

    if (descLines != null) {
      int lineHeight = Layout.fontHeight(1);
      // Two extra empty slots leave a gap of two blank lines before the text wraps around to its
      // first line.
      int viewPortSize = descLines.length + 2;

      int lineY = clipY - (scrollOffset % lineHeight);
      int lineIndex = ((scrollOffset / lineHeight)) % viewPortSize;

      g.setClip(clipX, clipY, clipWidth, clipHeight);
      g.setFont(Layout.getFont(1));

      for (int i = 0; i < viewPortSize; i++) {
        if (lineIndex < descLines.length) {
          Layout.drawText(g, Layout.width >> 1, lineY, descLines[lineIndex], 1, Graphics.HCENTER | Graphics.TOP, 0, colors[1], 0);
        }
        lineY += lineHeight;
        if (++lineIndex >= viewPortSize) {
          lineIndex = 0;
        }
      }
    }
    boolean linkExist = (getProperty("moregames.game." + selected + ".link") != null);
    // The operator entry offers a link only when a browser can be opened
    if ((getProperty("moregames.operator.link") != null) && (selected == gameCount)) {
      linkExist = canOpenBrowser;
    }

    if (textMode && !canOpenBrowser) {
      linkExist = false;
    }

    // Count entries that can be browsed to
    int linkedCount = gameCount;
    if (hookImages) {
      linkedCount = 0;
      for (int i = 0; i <= gameCount; i++) {
        if (getLink(i) != null) {
          linkedCount++;
        }
      }
    }

    if (softkeys != null && linkedCount > 1 && gameCount > 1 && !textMode) {


      // The clip exposes one frame; drawing the strip 5 widths left puts frame 5 at x 0.
      g.setClip(0, 0, softkeyWidth, Layout.height);
      g.drawImage(softkeys,
              -5 * softkeyWidth,
              (Layout.height >> 1) - (softkeyHeight >> 1),
              Graphics.TOP
              | Graphics.LEFT);

      g.setClip(Layout.width - softkeyWidth, 0, softkeyWidth, Layout.height);
      // Offset so that frame 4 lands in the right-edge clip at width - softkeyWidth.
      g.drawImage(softkeys,
              Layout.width - softkeyWidth - 4 * softkeyWidth,
              (Layout.height >> 1) - (softkeyHeight >> 1),
              Graphics.TOP
              | Graphics.LEFT);
    }


    // Control buttons
    if (linkExist && softkeys != null) {
      // Select/Visit
      g.setClip(0, Layout.height - softkeyHeight, softkeyWidth, softkeyHeight);
      // Frame 0 is the visit icon; the text label is the fallback when the strip failed to load.
      g.drawImage(softkeys,
              0 * softkeyWidth,
              Layout.height - softkeyHeight,
              Graphics.TOP
              | Graphics.LEFT);
    } else if (linkExist && softkeys == null && visitText != null) {
      g.setClip(0, Layout.height - softkeyHeight, Layout.width, softkeyHeight);
      g.drawString(visitText, 0, Layout.height, Graphics.LEFT | Graphics.BOTTOM);
    }

    if (softkeys != null) {
      // Close
      g.setClip(Layout.width - softkeyWidth, Layout.height - softkeyHeight, softkeyWidth, softkeyHeight);
      // Frame 1 is the close icon, placed in the bottom right corner.
      g.drawImage(softkeys,
              Layout.width - softkeyWidth - 1 * softkeyWidth,
              Layout.height - softkeyHeight,
              Graphics.TOP
              | Graphics.LEFT);
    } else if (backText != null) {
      g.setClip(0, Layout.height - softkeyHeight, Layout.width, softkeyHeight);
      g.drawString(backText, Layout.width, Layout.height, Graphics.RIGHT | Graphics.BOTTOM);
    }
  }

  /**
   * Runs the countdown first; after it, each call scrolls one pixel, and only when the text is
   * taller than its clip.
   */
  public final void pause() {
    if (descLines == null || scrollTimer > 0) {
      scrollTimer -= 100;
      return;
    }


    if (descLines.length * Layout.fontHeight(1) > clipHeight) {
      scrollOffset++;
    }
  }

  /**
   * Loads the icon strip once, then lays out the selected entry: description, image, clip
   * rectangle, and reset scrolling.
   */
  public final void resume() {
    if (softkeys == null) {
      try {
        // Load button bar icons
        softkeys = Image.createImage("/mg/softkeyicons.png");
        softkeyWidth = softkeys.getWidth() / 6;
        softkeyHeight = softkeys.getHeight();
      } catch (Exception e) {
        softkeyWidth = softkeyHeight = 0;
        softkeys = null;
      }
    }
    if (softkeys == null) {
      softkeyWidth = softkeyHeight = Layout.fontHeight(1);
    }

    clipX = softkeyWidth;
    clipWidth = Layout.width - 2 * clipX;
    clipY = 5;
    clipHeight = Layout.height - (clipY + softkeyHeight);

    int bodyHeight = 5;
    String desc = "";

    String gameName = getProperty("moregames.game." + selected + ".name");

    // With no game entries the jarsize1 text is shown instead.
    if (gameCount == 0 && getProperty("moregames.text.jarsize1") != null) {
      desc = getProperty("moregames.text.jarsize1");
    } else if (gameName != null) {
      // A missing description leaves desc null, so no lines are drawn.
      desc = (String) properties.get("moregames.game." + selected + ".desc");
      try {
        // Try to get image element and set y position of element
        gameImage = Image.createImage("/mg/game" + selected + ".png");
        clipY = gameImage.getHeight() + 10;
      } catch (Exception e) {
        gameImage = null;
      }
    } else if (getProperty("moregames.operator.name") != null && selected == gameCount) {
      if (canOpenBrowser) {
        desc = (String) properties.get("moregames.operator.desc");
      } else {
        desc = (String) properties.get("moregames.text.nobrowser");
      }
      try {
        // Try to get image element and set y position of element
        gameImage = Image.createImage("/mg/operator.png");
        clipY = 5;
      } catch (Exception e) {
        gameImage = null;
      }

    }
    descLines = null;
    if (desc != null) {
      descLines = TextWrapper.wrap(desc, Layout.getFont(1), clipWidth);
      // Estimated height of image plus text with 2 pixels between lines, used for vertical
      // centring.
      bodyHeight = 10 + (gameImage != null ? gameImage.getHeight() : 0) + descLines.length * (Layout.fontHeight(1) + 2);
    }

    clipHeight = Layout.height - (clipY + (softkeys != null ? 0 : softkeyHeight));
    // Caps the clip at twice the line count times the font height, e.g. 3 lines at 12 pixels give
    // 72.
    clipHeight = Math.min(clipHeight, (descLines != null ? descLines.length : 0) * (Layout.fontHeight(1) << 1));

    if (bodyHeight > 5 && bodyHeight < Layout.height) {
      // Centres the body; e.g. height 320 and body 120 give imageY (320 - 120 + 5) / 2 = 102, and
      // the text starts 5 pixels below the image.
      imageY = ((Layout.height - bodyHeight) + 5) / 2;
      clipY = imageY + (gameImage != null ? gameImage.getHeight() : 0) + 5;
    }

    scrollOffset = 0;
    scrollTimer = 800;
  }

  /**
   * Command 1 opens the single link and returns false; every other id refreshes the layout and
   * returns true.
   */
  public final boolean handleCommand(int id) {
    switch (id) {
      case 1:
        if (url != null && url.length() != 0) {
          Platform.openUrl(url);
        }
        return false;
    }
    resume();
    return true;
  }

  /**
   * Returns true only when the "/mi" stream has bytes available; a parse error inside is ignored,
   * while a failure opening or reading the stream returns false.
   */
  private boolean loadDescriptor() {
    try {
      int ch;
      DataInputStream in =
              new DataInputStream(getClass().getResourceAsStream("/mi"));
      if (in.available() > 0) {

        int index;
        try {
          // Load all game properties
          in.available();
          StringBuffer buf = new StringBuffer();
          while ((ch = readUtf8Char(in)) != -1) {
            buf = buf.append((char) ch);
          }
          parseProperties(buf.toString());
        } catch (Exception e) {
        }
        in.close();

        // Load game property from each field: game name, description, link
        index = 1;
        // Reads name, desc and link for each index until a name is missing; a link.jad.key value
        // names another property whose value replaces the link.
        for (; ; ) {
          loadProperty("moregames.game." + index + ".name");
          loadProperty("moregames.game." + index + ".desc");
          loadProperty("moregames.game." + index + ".link");

          String link;
          if ((link = fetchProperty("moregames.game." + index + ".link.jad.key")) != null) {
            link = fetchProperty(link);
            if (link != null) {
              properties.put("moregames.game." + index + ".link", link);
            }
          }

          if (getProperty("moregames.game." + index + ".name") != null) {
            index++;
          } else {
            break;
          }
        }

        // Load operator properties

        loadProperty("moregames.operator.name");
        loadProperty("moregames.operator.desc");
        loadProperty("moregames.operator.link");
        loadProperty("moregames.operator.link.jad.key");
        loadProperty("moregames.text.exitapp");
        loadProperty("moregames.text.nobrowser");

        // Load strings

        loadProperty("moregames.text.jarsize1");

        return true;
      }
    } catch (Exception e) {
    }

    return false;
  }

  /**
   * Lines must end with '\r' plus one more character, normally "\r\n"; e.g. "a=1\r\nb=2\r\n"
   * stores a=1 and b=2, and text after the last '\r' is ignored.
   */
  private void parseProperties(String s) {
    if (s == null) {
      return;
    }
    int start = 0;
    while (true) {
      int eq;
      int end;
      end = s.indexOf('\r', start);
      if (end == -1) {
        return;
      }
      eq = s.indexOf('=', start);
      // With no '=' left anywhere in the text, parsing stops.
      if (eq == -1) {
        return;
      }
      // a line without '=' holds no property: skip it, not the lines after it
      if (eq < end) {
        String key = s.substring(start, eq++);
        String value = s.substring(eq, end);
        properties.put(key, value);
        // A value from RandomUtil.getAppProperty for the same key replaces the file value.
        loadProperty(key);
      }
      start = end + 2;
    }
  }

  private void loadProperty(String name) {
    String value;
    // Keeps the current value when RandomUtil.getAppProperty returns null.
    if ((value = RandomUtil.getAppProperty(name)) != null) {
      properties.put(name, value);
    }
  }

  /**
   * Refreshes the key from RandomUtil.getAppProperty before reading it.
   */
  private String fetchProperty(String name) {
    loadProperty(name);
    return getProperty(name);
  }

  private String getProperty(String name) {
    // A null or empty key returns null without a table lookup.
    if (name == null || name.equals("")) {
      return null;
    }
    return (String) properties.get(name);
  }

  /**
   * Decodes one UTF-8 sequence: the lead byte sets how many continuation bytes follow, and each
   * adds six bits. E.g. 0xC3 0xA9 gives 0xC0 | 0x29 = 0xE9. Bytes that fit no pattern are skipped;
   * end of stream or an exception returns -1, even mid-sequence.
   */
  private static int readUtf8Char(InputStream in) {
    if (in == null) {
      return -1;
    }
    boolean end = false;
    int result = -1;
    int value;
    int length = 0;
    int ucs4 = 0;
    try {
      while (end == false) {
        if ((value = in.read()) == -1) {
          break;
        }
        if (length > 0 && (value & 0xc0) == 0x80) {
          --length;
          ucs4 |= (value & 0x3f) << (length * 6);
          if (length == 0) {
            end = true;
            result = ucs4;
          }
          continue;
        }

        ucs4 = 0;
        length = 0;
        if ((value & 0x80) == 0x00) {
          end = true;
          result = value;
        } else if ((value & 0xe0) == 0xc0) {
          length = 1;
          ucs4 = (value & 0x1f) << 6;
        } else if ((value & 0xf0) == 0xe0) {
          length = 2;
          ucs4 = (value & 0x0f) << 12;
        } else if ((value & 0xf8) == 0xf0) {
          length = 3;
          ucs4 = (value & 0x07) << 18;
        }
      }
    } catch (Exception e) {
    }
    return result;
  }

  /**
   * Index gameCount means the operator entry whenever an operator name exists.
   */
  private String getLink(int gameNum) {
    return (gameNum == gameCount && getProperty("moregames.operator.name") != null ? getProperty("moregames.operator.link") : getProperty("moregames.game." + gameNum + ".link"));
  }

  private static boolean isHttpLink(String link) {
    if (link == null) {
      return false;
    }
    return link.startsWith("http://");
  }

  /**
   * Shows the message full screen, clipped to the whole display, and enters text mode, where the
   * left soft key launches the selected entry and the right one returns to the list.
   */
  private void showText(String text) {
    clipX = 0;
    clipY = 0;
    clipWidth = Layout.width;
    clipHeight = Layout.height;

    textMode = true;

    descLines = TextWrapper.wrap(text, Layout.getFont(1), clipWidth);

    scrollOffset = 0;
    scrollTimer = 800;
  }
}
