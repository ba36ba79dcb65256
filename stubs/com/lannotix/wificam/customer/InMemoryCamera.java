// Stand-in for the vendor WiFi camera SDK (not served by any registry): the one in-memory camera behind every session.
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchCameraModeException;
import com.lannotix.wificam.customer.exception.IchInvalidArgumentException;
import com.lannotix.wificam.customer.type.ICatchEvent;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.ICatchMode;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The camera's whole state: the mode its preview put it in, the recording and time-lapse flags,
 * the property map, the SD card with its files (real bytes), and the event listeners. Every client
 * call of every session ends here.
 */
final class InMemoryCamera {
	static final InMemoryCamera CAMERA = new InMemoryCamera();

	// Property codes; the 0x5xxx ones are the standard PTP device properties.
	static final int BATTERY = 0x5001, IMAGE_SIZE = 0x5003, WHITE_BALANCE = 0x5005, DATE_TIME = 0x5011,
			CAPTURE_DELAY = 0x5012, DIGITAL_ZOOM = 0x5016, BURST = 0x5018, VIDEO_SIZE = 0xD605,
			PHOTO_STAMP = 0xD607, UPSIDE = 0xD614, AUTO_RECORD = 0xD701, LOOP_RECORD = 0xD703,
			SELF_LAMP = 0xD704, KEY_TONE = 0xD705, TV_SYSTEM = 0xD706, FIELD_OF_VIEW = 0xD707,
			BIT_RATE = 0xD708, VIDEO_STAMP = 0xD709, FACTORY_RESET = 0xD70A, CAPTURE_DELAY_MODE = 0xD7F0,
			TIMELAPSE_INTERVAL = 0xD7F1, TIMELAPSE_DURATION = 0xD7F2, SLOW_MOTION = 0xD7F3,
			PREVIEW_CACHE_TIME = 0xD7F4, STREAM_INFO = 0xD7F5, RECORDING_TIME = 0xD7FD, WIFI_SSID = 0xD83C,
			WIFI_PASSWORD = 0xD83D;
	private static final List<Integer> READ_ONLY = Arrays.asList(BATTERY, PREVIEW_CACHE_TIME, STREAM_INFO,
			RECORDING_TIME);
	/** Time-lapse duration meaning "until stopped". */
	private static final int UNLIMITED = 0xFFFF;
	// Event ids; property-change events use the property code as their id.
	static final int EVENT_SDCARD_FULL = 1, EVENT_CAPTURE_COMPLETE = 17, EVENT_VIDEO_OFF = 33,
			EVENT_CAPTURE_START = 34, EVENT_VIDEO_ON = 35, EVENT_FILE_ADDED = 36, EVENT_VIDEO_PLAYBACK_END = 67,
			EVENT_CACHE_PROGRESS = 69, EVENT_CACHE_STATE = 70, EVENT_CONNECTION_DISCONNECTED = 74,
			EVENT_TIMELAPSE_STOP = 81;
	static final String NAME = "WIFI CAM", FIRMWARE = "WIFI CAM VER:1.0.0";
	/** Frame rate of recorded videos and of their playback. */
	static final int VIDEO_FPS = 10;
	/** The SD card's size; files count with their real length. */
	private static final long CAPACITY = 8L << 30;

	/** A file on the card: its bytes, and for a video its JPEG frames. */
	static final class Stored {
		final ICatchFile file;
		final byte[] bytes;
		final List<byte[]> frames;

		Stored(ICatchFile file, byte[] bytes, List<byte[]> frames) {
			this.file = file;
			this.bytes = bytes;
			this.frames = frames;
		}
	}

	private final Map<Integer, Object> values = new HashMap<Integer, Object>();
	/** int[] or String[] per code; a code without options takes any value. */
	private final Map<Integer, Object> options = new HashMap<Integer, Object>();
	private final Map<Integer, Stored> files = new LinkedHashMap<Integer, Stored>();
	private final Map<Integer, List<ICatchWificamListener>> listeners = new HashMap<Integer, List<ICatchWificamListener>>();
	private final Map<Integer, List<ICatchWificamListener>> propertyListeners = new HashMap<Integer, List<ICatchWificamListener>>();
	private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "in-memory camera");
		t.setDaemon(true);
		return t;
	});
	/** Bumped when the camera restarts; sessions prepared before that are dead. */
	private int generation;
	private int nextHandle = 1;
	/** Battery charge in percent. */
	private int charge = 100;
	private ICatchPreviewMode mode = ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE;
	private boolean recording;
	private boolean timeLapseStill;
	private boolean timeLapseVideo;
	private long recordStart;
	private int timeLapseShots;
	private ScheduledFuture<?> timeLapseTicks;

	private InMemoryCamera() {
		defaults();
		long now = System.currentTimeMillis();
		addImage(now - 3600000);
		addImage(now - 1800000);
		addVideo(3 * VIDEO_FPS, now - 600000);
	}

	private void defaults() {
		values.clear();
		options.clear();
		put(BATTERY, 100);
		put(IMAGE_SIZE, "4000x3000", "4000x3000", "3264x2448", "2592x1944", "1920x1080");
		put(WHITE_BALANCE, 2, 2, 4, 0x8001, 5, 6); // auto, daylight, cloudy, fluorescent, tungsten
		put(DATE_TIME, stamp(System.currentTimeMillis()) + ".0");
		put(CAPTURE_DELAY, 0, 0, 2000, 5000, 10000);
		put(DIGITAL_ZOOM, 10, 10, 15, 20, 25, 30, 35, 40);
		put(BURST, 1, 1, 3, 5, 10);
		put(VIDEO_SIZE, "1920x1080 30", "3840x2160 30", "2704x1524 30", "1920x1080 60", "1920x1080 30",
				"1280x720 60");
		put(PHOTO_STAMP, 1, 1, 2);
		put(UPSIDE, 0, 0, 1);
		put(AUTO_RECORD, 0, 0, 5, 10, 20);
		put(LOOP_RECORD, 0, 0, 1);
		put(SELF_LAMP, 1, 0, 1);
		put(KEY_TONE, 2, 0, 1, 2);
		put(TV_SYSTEM, 0, 0, 1);
		put(FIELD_OF_VIEW, 0, 0, 1, 2);
		put(BIT_RATE, 0, 0, 1);
		put(VIDEO_STAMP, 1, 1, 2);
		put(FACTORY_RESET, 0, 0, 1);
		put(CAPTURE_DELAY_MODE, 0, 0, 1);
		put(TIMELAPSE_INTERVAL, 5, 1, 2, 3, 5, 10, 30, 60);
		put(TIMELAPSE_DURATION, UNLIMITED, 2, 5, 10, 15, 20, 30, 60, UNLIMITED);
		put(SLOW_MOTION, 0, 0, 1);
		put(PREVIEW_CACHE_TIME, 200);
		put(STREAM_INFO, "MJPG?W=640&H=360&BR=4000000");
		put(RECORDING_TIME, 0);
		put(WIFI_SSID, "WIFICAM-0001");
		put(WIFI_PASSWORD, "1234567890");
	}

	private void put(int code, int value, int... supported) {
		values.put(code, value);
		if (supported.length > 0) {
			options.put(code, supported);
		}
	}

	private void put(int code, String value, String... supported) {
		values.put(code, value);
		if (supported.length > 0) {
			options.put(code, supported);
		}
	}

	private static String stamp(long time) {
		return new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(new Date(time));
	}

	synchronized int generation() {
		return generation;
	}

	// ---- properties

	synchronized List<Integer> supportedProperties() {
		return new ArrayList<Integer>(values.keySet());
	}

	private Object value(int code, Class<?> type) throws IchInvalidArgumentException {
		Object value = values.get(code);
		if (!type.isInstance(value)) {
			throw new IchInvalidArgumentException();
		}
		return value;
	}

	synchronized int intValue(int code) throws IchInvalidArgumentException {
		int value = (Integer) value(code, Integer.class);
		if (code == RECORDING_TIME && (recording || timeLapseStill || timeLapseVideo)) {
			value = (int) ((System.currentTimeMillis() - recordStart) / 1000);
		}
		return value;
	}

	synchronized String stringValue(int code) throws IchInvalidArgumentException {
		return (String) value(code, String.class);
	}

	synchronized List<Integer> intOptions(int code) throws IchInvalidArgumentException {
		List<Integer> list = new ArrayList<Integer>();
		Object supported = options.get(code);
		if (supported == null) {
			list.add(intValue(code));
		} else {
			for (int v : (int[]) supported) {
				list.add(v);
			}
		}
		return list;
	}

	synchronized List<String> stringOptions(int code) throws IchInvalidArgumentException {
		Object supported = options.get(code);
		return supported == null ? Collections.singletonList(stringValue(code))
				: new ArrayList<String>(Arrays.asList((String[]) supported));
	}

	private boolean allowed(int code, Object value) {
		Object supported = options.get(code);
		if (READ_ONLY.contains(code) || value == null) {
			return false;
		}
		if (supported instanceof int[]) {
			for (int v : (int[]) supported) {
				if (value.equals(v)) {
					return true;
				}
			}
			return false;
		}
		return supported == null || Arrays.asList((String[]) supported).contains(value);
	}

	/** Writing 1 to FACTORY_RESET restarts the camera with its default settings. */
	synchronized boolean setInt(int code, int value) throws IchInvalidArgumentException {
		value(code, Integer.class);
		if (!allowed(code, value)) {
			throw new IchInvalidArgumentException();
		}
		if (code == FACTORY_RESET) {
			if (value == 1) {
				restart();
			}
			return true;
		}
		values.put(code, value);
		if (code == TV_SYSTEM) {
			// The video frame rates follow the TV system: 30/60 for NTSC, 25/50 for PAL.
			String[] sizes = (String[]) options.get(VIDEO_SIZE);
			for (int i = 0; i < sizes.length; i++) {
				sizes[i] = retime(sizes[i], value == 1);
			}
			values.put(VIDEO_SIZE, retime((String) values.get(VIDEO_SIZE), value == 1));
		}
		propertyChanged(code, value);
		return true;
	}

	private static String retime(String size, boolean pal) {
		return pal ? size.replace(" 60", " 50").replace(" 30", " 25")
				: size.replace(" 50", " 60").replace(" 25", " 30");
	}

	synchronized boolean setString(int code, String value) throws IchInvalidArgumentException {
		value(code, String.class);
		if (!allowed(code, value)) {
			throw new IchInvalidArgumentException();
		}
		values.put(code, value);
		return true;
	}

	private void propertyChanged(int code, int value) {
		notify(propertyListeners.get(code), new ICatchEvent(code, value, 0));
	}

	/** Steps the digital zoom (in tenths) to the next supported ratio up or down. */
	synchronized boolean zoom(int step) {
		int[] ratios = (int[]) options.get(DIGITAL_ZOOM);
		int i = Arrays.binarySearch(ratios, (Integer) values.get(DIGITAL_ZOOM)) + step;
		if (i < 0 || i >= ratios.length) {
			return false;
		}
		values.put(DIGITAL_ZOOM, ratios[i]);
		propertyChanged(DIGITAL_ZOOM, ratios[i]);
		return true;
	}

	/**
	 * Each shot or recording costs 1% of charge. The camera reports its battery in steps: 100
	 * above 66%, 66 above 33%, 33 above 10%, then the charge itself.
	 */
	private void drainBattery() {
		charge = Math.max(0, charge - 1);
		int level = charge > 66 ? 100 : charge > 33 ? 66 : charge > 10 ? 33 : charge;
		if (level != (Integer) values.get(BATTERY)) {
			values.put(BATTERY, level);
			propertyChanged(BATTERY, level);
		}
	}

	private void restart() {
		if (timeLapseTicks != null) {
			timeLapseTicks.cancel(false);
		}
		recording = timeLapseStill = timeLapseVideo = false;
		Object battery = values.get(BATTERY);
		defaults();
		values.put(BATTERY, battery);
		generation++;
		fire(EVENT_CONNECTION_DISCONNECTED, 0, 0);
	}

	// ---- modes, capture and recording

	synchronized List<ICatchMode> supportedModes() {
		return Arrays.asList(ICatchMode.ICH_MODE_VIDEO, ICatchMode.ICH_MODE_TIMELAPSE);
	}

	/** A running recording or time-lapse pins the mode. */
	synchronized void setMode(ICatchPreviewMode newMode) throws IchCameraModeException {
		if ((recording || timeLapseStill || timeLapseVideo) && newMode != mode) {
			throw new IchCameraModeException();
		}
		mode = newMode;
	}

	synchronized boolean isRecording() {
		return recording;
	}

	synchronized boolean isTimeLapseStillOn() {
		return timeLapseStill;
	}

	synchronized boolean isTimeLapseVideoOn() {
		return timeLapseVideo;
	}

	/** Shoots the burst count of pictures at once, in still mode only. */
	synchronized boolean capture() throws IchCameraModeException {
		if (mode != ICatchPreviewMode.ICH_STILL_PREVIEW_MODE) {
			throw new IchCameraModeException();
		}
		int shots = (Integer) values.get(BURST);
		if (remainingImages() < shots) {
			fire(EVENT_SDCARD_FULL, 0, 0);
			return false;
		}
		fire(EVENT_CAPTURE_START, 0, 0);
		for (int i = 0; i < shots; i++) {
			addImage(System.currentTimeMillis());
		}
		fire(EVENT_CAPTURE_COMPLETE, shots, 0);
		drainBattery();
		return true;
	}

	/** Returns at once; in capture-delay mode the camera shoots after its capture delay. */
	synchronized boolean triggerCapture() throws IchCameraModeException {
		if (mode != ICatchPreviewMode.ICH_STILL_PREVIEW_MODE) {
			throw new IchCameraModeException();
		}
		int delay = (Integer) values.get(CAPTURE_DELAY_MODE) == 1 ? (Integer) values.get(CAPTURE_DELAY) : 0;
		worker.schedule(() -> {
			try {
				capture();
			} catch (IchCameraModeException e) {
				// the mode changed during the delay: nothing is shot
			}
		}, delay, TimeUnit.MILLISECONDS);
		return true;
	}

	synchronized boolean startRecord() throws IchCameraModeException {
		if (mode != ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE) {
			throw new IchCameraModeException();
		}
		if (recording) {
			return false;
		}
		if (remainingRecordSeconds() <= 0) {
			fire(EVENT_SDCARD_FULL, 0, 0);
			return false;
		}
		recording = true;
		recordStart = System.currentTimeMillis();
		fire(EVENT_VIDEO_ON, 0, 0);
		return true;
	}

	/** The new video lasts as long as the recording did, at least one second. */
	synchronized boolean stopRecord() {
		if (!recording) {
			return false;
		}
		recording = false;
		long now = System.currentTimeMillis();
		addVideo((int) Math.max(1, Math.round((now - recordStart) / 1000.0)) * VIDEO_FPS, now);
		fire(EVENT_VIDEO_OFF, 0, 0);
		drainBattery();
		return true;
	}

	/** Still: one picture per interval. Video: one frame per interval, saved as a video on stop. */
	synchronized boolean startTimeLapse() throws IchCameraModeException {
		if (timeLapseStill || timeLapseVideo) {
			return false;
		}
		if (mode == ICatchPreviewMode.ICH_TIMELAPSE_STILL_PREVIEW_MODE) {
			timeLapseStill = true;
		} else if (mode == ICatchPreviewMode.ICH_TIMELAPSE_VIDEO_PREVIEW_MODE) {
			timeLapseVideo = true;
		} else {
			throw new IchCameraModeException();
		}
		recordStart = System.currentTimeMillis();
		timeLapseShots = 0;
		long interval = (Integer) values.get(TIMELAPSE_INTERVAL) * 1000L;
		timeLapseTicks = worker.scheduleAtFixedRate(this::timeLapseTick, interval, interval, TimeUnit.MILLISECONDS);
		return true;
	}

	private synchronized void timeLapseTick() {
		long now = System.currentTimeMillis();
		if (timeLapseStill) {
			if (remainingImages() < 1) {
				fire(EVENT_SDCARD_FULL, 0, 0);
				stopTimeLapse();
				return;
			}
			addImage(now);
		}
		timeLapseShots++;
		int minutes = (Integer) values.get(TIMELAPSE_DURATION);
		if (minutes != UNLIMITED && now - recordStart >= minutes * 60000L) {
			stopTimeLapse();
		}
	}

	synchronized boolean stopTimeLapse() {
		if (!timeLapseStill && !timeLapseVideo) {
			return false;
		}
		timeLapseTicks.cancel(false);
		if (timeLapseVideo) {
			addVideo(timeLapseShots, System.currentTimeMillis());
		}
		timeLapseStill = timeLapseVideo = false;
		fire(EVENT_TIMELAPSE_STOP, 0, 0);
		return true;
	}

	// ---- SD card

	private long free() {
		long used = 0;
		for (Stored s : files.values()) {
			used += s.bytes.length;
		}
		return CAPACITY - used;
	}

	private static int[] size(String widthXHeight) {
		String[] wh = widthXHeight.split(" ")[0].split("x");
		return new int[] {Integer.parseInt(wh[0]), Integer.parseInt(wh[1])};
	}

	/** Counted at about 5 pixels per byte of a full-size picture. */
	synchronized int remainingImages() {
		int[] wh = size((String) values.get(IMAGE_SIZE));
		return (int) Math.min(Integer.MAX_VALUE, free() / (wh[0] * (long) wh[1] / 5));
	}

	/** At 16 Mbit/s for the high bit rate, 8 Mbit/s for the normal one. */
	synchronized int remainingRecordSeconds() {
		return (int) (free() / ((Integer) values.get(BIT_RATE) == 0 ? 2000000 : 1000000));
	}

	/** Pictures are stored at an eighth of the image size's width and height. */
	private void addImage(long time) {
		int[] wh = size((String) values.get(IMAGE_SIZE));
		add(ICatchFileType.ICH_TYPE_IMAGE, MediaBytes.jpeg(wh[0] / 8, wh[1] / 8, nextHandle), null, time);
	}

	/** Video frames are an eighth of the video size's width and height. */
	private void addVideo(int frameCount, long time) {
		int[] wh = size((String) values.get(VIDEO_SIZE));
		List<byte[]> frames = new ArrayList<byte[]>();
		for (int i = 0; i < Math.max(1, frameCount); i++) {
			frames.add(MediaBytes.jpeg(wh[0] / 8, wh[1] / 8, nextHandle + i));
		}
		add(ICatchFileType.ICH_TYPE_VIDEO, MediaBytes.avi(frames, wh[0] / 8, wh[1] / 8, VIDEO_FPS), frames, time);
	}

	private void add(ICatchFileType type, byte[] bytes, List<byte[]> frames, long time) {
		int handle = nextHandle++;
		String name = String.format(Locale.US, type == ICatchFileType.ICH_TYPE_IMAGE ? "IMG_%04d.JPG"
				: "MOV_%04d.AVI", handle);
		files.put(handle, new Stored(new ICatchFile(handle, name, type, bytes.length, stamp(time)), bytes, frames));
		fire(EVENT_FILE_ADDED, handle, 0);
	}

	/** Newest first. */
	synchronized List<ICatchFile> list(ICatchFileType type) {
		List<ICatchFile> list = new ArrayList<ICatchFile>();
		for (Stored s : files.values()) {
			if (type == ICatchFileType.ICH_TYPE_ALL || s.file.getFileType() == type) {
				list.add(0, s.file);
			}
		}
		return list;
	}

	synchronized Stored stored(ICatchFile file) throws IchInvalidArgumentException {
		Stored s = file == null ? null : files.get(file.getFileHandle());
		if (s == null) {
			throw new IchInvalidArgumentException();
		}
		return s;
	}

	synchronized boolean delete(ICatchFile file) throws IchInvalidArgumentException {
		files.remove(stored(file).file.getFileHandle());
		return true;
	}

	synchronized boolean format() {
		files.clear();
		return true;
	}

	// ---- events

	synchronized void listen(boolean property, int id, ICatchWificamListener listener, boolean add) {
		Map<Integer, List<ICatchWificamListener>> map = property ? propertyListeners : listeners;
		if (!map.containsKey(id)) {
			map.put(id, new ArrayList<ICatchWificamListener>());
		}
		if (add) {
			map.get(id).add(listener);
		} else {
			map.get(id).remove(listener);
		}
	}

	synchronized void fire(int id, int intValue, double doubleValue) {
		notify(listeners.get(id), new ICatchEvent(id, intValue, doubleValue));
	}

	private static void notify(List<ICatchWificamListener> list, ICatchEvent event) {
		if (list != null) {
			for (ICatchWificamListener listener : new ArrayList<ICatchWificamListener>(list)) {
				listener.eventNotify(event);
			}
		}
	}
}
