import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * The phone vibrates when the game refuses the player something (here: placing a slot machine on the tile
 * where the player stands), while the settings' vibration toggle (byte 6) is on, and not after it is turned off.
 */
public class VibrationTest {

	static final int SETTINGS = 65762, OK = 65786, CONTINUE = 131147;

	/** The lengths of the vibrations the game asked the phone for (MicroEmulator itself does not vibrate). */
	static final List<Integer> vibrations = new ArrayList<Integer>();

	@Test
	public void refusalsVibrateWhileTheSettingIsOn() {
		Tables.toMainMenu();
		// Installed after the main menu opens, so only vibrations from here on are recorded; the
		// list is static and not cleared.
		recordVibrations();
		assertEquals("vibration is on at first", 1, HG.getUserDefinedLevel(6));
		Tables.startCampaign();
		placeSlotMachineUnderThePlayer();
		// Exactly one vibration, of 200 ms.
		assertEquals("the refusal vibrates for 200 ms", java.util.Arrays.asList(200), vibrations);

		// The first key leaves the placement; the second opens menu 7.
		GameRun.key(GameRun.SOFT_RIGHT); // leaves the placement
		GameRun.waitUntil("the placement to end", () -> !GameScreen2.dragMode);
		GameRun.key(GameRun.SOFT_RIGHT);
		GameRun.waitForMenu(7);
		GameRun.choose(Tables.SAVE_AND_QUIT);
		GameRun.waitForMenu(0);
		GameRun.choose(SETTINGS);
		GameRun.waitForMenu(12);
		GameRun.focus(toggle(6));
		// The centre key flips the toggle from 1 to 0.
		GameRun.key(GameRun.FIRE);
		GameRun.choose(OK);
		assertEquals("the toggle turns vibration off", 0, HG.getUserDefinedLevel(6));

		GameRun.key(GameRun.SOFT_RIGHT);
		GameRun.waitForMenu(0);
		GameRun.choose(Tables.PLAY);
		GameRun.waitForMenu(1);
		GameRun.choose(Tables.CAMPAIGN);
		// Menu 2 offers Continue because the campaign was saved and quit above.
		GameRun.waitForMenu(2);
		GameRun.choose(CONTINUE);
		GameRun.waitForPlay();
		Tables.closePanels();
		placeSlotMachineUnderThePlayer();
		// The list is unchanged: the second refusal added nothing.
		assertEquals("no more vibration once it is off", java.util.Arrays.asList(200), vibrations);
	}

	/** Build menu (left soft key), its first item, the slot machine, then the centre key on the player's tile. */
	private static void placeSlotMachineUnderThePlayer() {
		GameRun.key(GameRun.SOFT_LEFT);
		// The first centre key picks the build menu's first item, the second the slot machine.
		GameRun.key(GameRun.FIRE);
		GameRun.key(GameRun.FIRE);
		GameRun.waitUntil("the placement", () -> GameScreen2.dragMode);
		assertEquals("a slot machine is being placed", 4, GameScreen2.selectedItem);
		assertEquals("on the player's tile", UnitMover.units[0][1], GameScreen2.tileCol);
		assertEquals(UnitMover.units[0][2], GameScreen2.tileRow);
		assertFalse("which is not free", GameScreen2.tileOkFlag);
		// The count before the try, so the refusal shows as no change.
		int machines = UnitRegistry.buildingCount[4];
		GameRun.key(GameRun.FIRE);
		assertEquals("the machine is refused", machines, UnitRegistry.buildingCount[4]);
	}

	/** Wraps MicroEmulator's device so that the game's vibrate calls are recorded. */
	private static void recordVibrations() {
		Device device = DeviceFactory.getDevice();
		InvocationHandler recorder = (proxy, method, args) -> {
			if (method.getName().equals("vibrate")) {
				vibrations.add((Integer) args[0]);
			}
			// Every call is passed on to the real device, so the emulator behaves as before.
			return method.invoke(device, args);
		};
		// Proxy can only implement interfaces, so this works because Device is one.
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class<?>[] {Device.class}, recorder));
	}

	/** The index of the settings menu's toggle for the given settings byte. */
	private static int toggle(int settingsByte) {
		GameScreen screen = HG.currentScreen();
		for (int i = 0; i < screen.getItemCount(); i++) {
			int[] spec = screen.getItemSpec(i);
			// Items of kind 205 keep their settings byte in spec[5]; the slider in SoundTest uses
			// spec[6].
			if (spec[0] == 205 && spec[5] == settingsByte) {
				return i;
			}
		}
		throw new AssertionError("no toggle for byte " + settingsByte);
	}
}
