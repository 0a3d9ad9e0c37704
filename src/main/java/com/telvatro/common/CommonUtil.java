/*
 * Static helpers used across the game. They build sprites from atlas regions, word-wrap text to a
 * pixel width, format numbers and pick random values, and report exceptions to the server through
 * GameService.errorLog. They also encode strings as zlib plus Base64 and keep downloaded ads in
 * local storage. Each ad gets its own directory: savePlanDetailData and savePlanDetailResources
 * fill it, loadAds reads it back at startup time, and removeAds deletes it. doLog additionally
 * clears the UI stage and shows an error view once the report has finished.
 */
package com.telvatro.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.LongMap;
import com.badlogic.gdx.utils.StreamUtils;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.logic.models.ErrorLogRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.PlanDetialsResponse;
import com.telvatro.game.xaravan.gamePlay.screen.DefaultScreen;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.HttpServiceQueue;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.util.MyAtlasSprite;
import com.telvatro.game.xaravan.util.MySprite;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.component.MyGameLabel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CommonUtil {
	public static Random randomSafe;
	public static Random randomNotSafe = new Random();
	public static final String LOGS_LOCAL_PATH = "/contents/logs/";
	/**
	 * Ad layout: ADS_LOCAL_PATH + "ad_f_<id>/ad_<id>" holds the encoded JSON details, and
	 * resources extracted from the ad zip sit beside it.
	 */
	public static final String ADS_LOCAL_PATH = "/contents/ads/";
	public static final String ADS_FILE_PREFIX = "ad_";
	public static final String ADS_DIR_PREFIX = "ad_f_";

	/**
	 * A region with no stripped whitespace (packed size equals original size) is wrapped directly.
	 * Otherwise libGDX's AtlasSprite restores the stripped offsets.
	 */
	public static MySprite createSprites(TextureAtlas.AtlasRegion region) {
		MySprite mySprite;
		if (region.packedWidth == region.originalWidth && region.packedHeight == region.originalHeight) {

			if (region.rotate) {
				mySprite = new MySprite(region);
				// A rotated region is stored sideways in the atlas, so width and height are
				// swapped before the sprite is turned 90 degrees clockwise.
				mySprite.setBounds(0, 0, region.getRegionHeight(), region.getRegionWidth());
				mySprite.rotate90(true);
			} else {
				mySprite = new MySprite(region);
			}
		} else {
			mySprite = new MySprite(new TextureAtlas.AtlasSprite(region));
		}
		return mySprite;

	}

	/**
	 * Follows the same rules per region, but uses MyAtlasSprite for stripped regions. A rotated
	 * sprite is added directly and skips the shared add at the end.
	 */
	public static Array<? extends com.badlogic.gdx.graphics.g2d.Sprite> createSprites(
			Array<TextureAtlas.AtlasRegion> textureAtlasSprites) {
		Array<com.badlogic.gdx.graphics.g2d.Sprite> spriteList = new Array<com.badlogic.gdx.graphics.g2d.Sprite>();
		for (TextureAtlas.AtlasRegion region : textureAtlasSprites) {
			com.badlogic.gdx.graphics.g2d.Sprite sprite2;

			if (region.packedWidth == region.originalWidth && region.packedHeight == region.originalHeight) {
				if (region.rotate) {
					MySprite mySprite = new MySprite(region);
					mySprite.setBounds(0, 0, region.getRegionHeight(), region.getRegionWidth());
					mySprite.rotate90(true);
					spriteList.add(mySprite);
					continue;
				} else {
					sprite2 = new MySprite(region);
				}
			} else {
				sprite2 = new MyAtlasSprite(region);
			}
			spriteList.add(sprite2);
		}
		return spriteList;
	}

	/**
	 * Greedy word wrap measured with real labels. For example, "aa bb cc" with room for two words
	 * gives ["aa bb", "cc"]. A single word wider than the limit still becomes its own part.
	 */
	public static List<String> splitTextByWidth(String text, float width, SkinStyle skinStyle) {
		List<String> textParts = new ArrayList<String>();
		MyGameLabel label = new MyGameLabel(text, skinStyle);
		if (label.getWidth() <= width) {
			textParts.add(text);
		} else {

			String seperatorRegEx = "[\\s]";
			// Splits on each single whitespace character, so consecutive spaces yield empty
			// tokens.
			String[] split = text.split(seperatorRegEx);

			String textResult = split[0];

			for (int i = 1; i < split.length; i++) {
				label = new MyGameLabel((textResult + " " + split[i]).trim(), skinStyle);
				if (label.getWidth() > width) {
					textParts.add(textResult);
					textResult = split[i];

				} else {
					textResult += " " + split[i];
				}
			}
			textParts.add(textResult);
		}
		return textParts;
	}

	/**
	 * Drops the fraction when the value is whole: 3.0f gives "3" and 3.5f gives "3.5".
	 */
	public static String formatFloat(float val) {
		return val == (int) val ? String.valueOf((int) val) : String.valueOf(val);
	}

	/**
	 * The result ranges from low+1 to high inclusive. For example, (1, 6) gives nextInt(5) + 2, so
	 * 2 to 6. nextInt throws when high is not greater than low.
	 */
	public static Integer generateRandom(int low, int high) {
		Random r = new Random();
		return r.nextInt(high - low) + low + 1;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void throwException(Throwable t, Object dummy) throws T {
		throw (T) t; // rely on automatic type inference
	}

	/**
	 * Lets callers rethrow a checked exception from a method that declares none.
	 */
	public static void throwException(Throwable t) {
		CommonUtil.<RuntimeException> throwException(t, null);
	}

	/**
	 * Reports the exception, then clears the current UI stage. A stage action re-posts itself
	 * every frame until the report's callback sets the flag, and only then shows the
	 * unsupported-error view.
	 */
	public static void doLog(final Exception ex, final String place) {

		// A one-element array lets the anonymous callbacks change the flag, which a captured local
		// cannot do.
		final boolean[] httpFinished = { false };

		try {
			final String fileName = TimeUtil.toUTCFromMinimalStr(new Date());
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));

			String log = "msg:[" + ex.getMessage() + "]\t" + sw.toString();

			final ErrorLogRequest errorLogRequest = new ErrorLogRequest();
			errorLogRequest.setUserId(UserData.getUserId());
			errorLogRequest.setDate(fileName);
			errorLogRequest.setFunction(place);
			errorLogRequest.setLog(log);

			httpFinished[0] = false;

			final WorldScreen currentScreen = WorldScreen.instance;

			GameService.errorLog(errorLogRequest, new ICallbackService<Boolean>() {

				@Override
				public void successful(HttpStatus httpStatus, Boolean result) {
					// The flag is set only while WorldScreen.instance is still the screen captured
					// before the request.
					if (currentScreen == WorldScreen.instance) {
						httpFinished[0] = true;
					}
				}

				@Override
				public void failed(GeneralException exception, String place) {
					if (currentScreen == WorldScreen.instance) {
						HttpServiceQueue.getInstance().finishTask();
						exception.printStackTrace();
						httpFinished[0] = true;
					}
				}
			});
			ex.printStackTrace();

			final Stage uiStage = ((DefaultScreen) StartGame.game.getScreen()).getUiStage();

			// This throw is caught by the catch below, which rethrows the original exception
			// unchecked.
			if (uiStage == null)
				throw ex;

			uiStage.clear();
			uiStage.addAction(Actions.run(new Runnable() {

				@Override
				public void run() {
					if (httpFinished[0])
						UiFactory.unSupportedException(uiStage);
					else {
						// Holds this runnable so it can queue itself again on the next frame.
						final Runnable callback = this;
						Gdx.app.postRunnable(new Runnable() {

							@Override
							public void run() {
								uiStage.addAction(Actions.run(callback));
							}
						});
					}
				}
			}));
		} catch (Exception e) {
			// Any failure while reporting, including a screen that is not a DefaultScreen, ends in
			// the original exception being rethrown.
			throwException(ex);
		}
	}

	/**
	 * Fire-and-forget variant of doLog: the same request is sent, but the UI is left alone and the
	 * caller never sees a throw from the callbacks.
	 */
	public static void sendErrorToServer(final Exception ex, final String place) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));

		String log = "MSG:[" + ex.getMessage() + "]\t" + sw.toString();

		final ErrorLogRequest errorLogRequest = new ErrorLogRequest();
		errorLogRequest.setUserId(UserData.getUserId());
		errorLogRequest.setDate(TimeUtil.toUTCFromMinimalStr(new Date()));
		errorLogRequest.setFunction(place);
		errorLogRequest.setLog(log);

		final WorldScreen currentScreen = WorldScreen.instance;
		GameService.errorLog(errorLogRequest, new ICallbackService<Boolean>() {

			@Override
			public void successful(HttpStatus httpStatus, Boolean result) {
			}

			@Override
			public void failed(GeneralException exception, String place) {
				// On failure the queue task is finished only if the screen has not changed since
				// the call.
				if (currentScreen == WorldScreen.instance) {
					HttpServiceQueue.getInstance().finishTask();
				}
			}
		});

	}

	/**
	 * Accepts a domain of dot-separated labels with a final part of at least two letters, or a
	 * bracketed dotted literal of four 1 to 3 digit groups. The pattern is compiled on every call.
	 */
	public boolean isValidEmailAddress(String email) {
		String emailPattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
		Pattern pattern = Pattern.compile(emailPattern);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * OutputType.json writes standard quoted JSON rather than libGDX's minimal format.
	 */
	public static Json makeJson() {
		return new Json(JsonWriter.OutputType.json);
	}

	/**
	 * Inverse of zipAndBase64: restores the percent-escaped characters, decodes Base64 and
	 * inflates the zlib data. Returns null for null.
	 */
	public static String unzipBase64String(String file) throws Exception {
		if (file == null) {
			return null;
		}

		// Must run before decoding, because Base64Coder expects the raw '/', '+' and '='
		// characters.
		file = file.replace("%2F", "/").replace("%2B", "+").replace("%3D", "=");

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InflaterOutputStream ios = new InflaterOutputStream(baos);
		byte[] decodeLines = Base64Coder.decodeLines(file);
		ios.write(decodeLines);

		ios.finish();
		ios.close();
		baos.close();
		// The bytes are turned into text with the platform default charset.
		file = baos.toString();

		return file;
	}

	/**
	 * Deflates the string's default-charset bytes, encodes them as Base64 lines, then replaces
	 * '/', '+' and '=' with percent escapes.
	 */
	public static String zipAndBase64(String file) throws Exception {
		if (file == null) {
			return null;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DeflaterOutputStream ios = new DeflaterOutputStream(baos);

		ios.write(file.getBytes());

		ios.finish();
		ios.close();
		baos.close();
		file = Base64Coder.encodeLines(baos.toByteArray()).replace("/", "%2F").replace("+", "%2B").replace("=", "%3D");

		return file;
	}

	public static String unescapeJava(String str) {
		try {

			String myStr = "";
			String[] unikstr = str.split(" ");
			for (String j : unikstr) {
				j = j.replace("\\", "");

				String[] split2 = j.split("u");

				// Starts at 1 because the text before the first 'u' is not a code.
				for (int k = 1; k < split2.length; k++) {
					int chartoint = Integer.parseInt(split2[k], 16);
					;
					myStr += ((char) chartoint);
				}
				myStr += " ";
			}

			return myStr.trim();
		} catch (Exception e) {
			return str;
		}
	}

	/**
	 * Reads every ad directory into a map keyed by the numeric id taken from the directory name. A
	 * directory that fails to parse, decode or read is reported and deleted, so it is not retried
	 * on the next load. If storage cannot be listed, the map is empty.
	 */
	public static LongMap<PlanDetialsResponse> loadAds() {
		LongMap<PlanDetialsResponse> entries = new LongMap<PlanDetialsResponse>();
		try {

			FileHandle parentDir = Gdx.files.local(ADS_LOCAL_PATH);
			if (parentDir.exists() && parentDir.isDirectory()) {
				FileHandle[] children = parentDir.list();
				for (FileHandle fileHandle : children) {
					try {
						// For example, "ad_f_12" gives "12". A name that is not numeric after this
						// makes parseLong throw, which sends the entry to the delete path.
						String idFileName = fileHandle.name().replace(ADS_DIR_PREFIX, "");
						long id = Long.parseLong(idFileName);
						FileHandle fileHandle2 = fileHandle.child(ADS_FILE_PREFIX + id);
						String myFileString = fileHandle2.readString();
						myFileString = HttpServiceQueue.getInstance().getHttpService().deCodeBase64ZLib(myFileString);
						PlanDetialsResponse data = makeJson().fromJson(PlanDetialsResponse.class, myFileString);
						entries.put(id, data);
					} catch (final Exception ex) {
						sendErrorToServer(ex, "on processing saved Ad.. try removeFileId:" + fileHandle.name());
						try {
							fileHandle.deleteDirectory();
						} catch (final Exception exc) {
							sendErrorToServer(ex, "failed try removeFileId:" + fileHandle.name());
						}
					}
				}
			}

		} catch (Exception ex) {
			sendErrorToServer(ex, "on load AttackLogs");
		}
		return entries;
	}

	/**
	 * Deletes the whole directory for the id. A missing directory is a no-op, and errors are
	 * reported rather than thrown.
	 */
	public static void removeAds(long toRemoveId) {
		try {
			String filename = ADS_DIR_PREFIX + toRemoveId;
			FileHandle myFileHandle = Gdx.files.local(ADS_LOCAL_PATH + filename);
			if (myFileHandle.exists()) {
				myFileHandle.deleteDirectory();
			}
		} catch (Exception ex) {
			sendErrorToServer(ex, "on remove Ads id:" + toRemoveId);
		}

	}

	/**
	 * Returns false when local storage is unavailable or writing fails. It returns true when the
	 * file was written or already existed.
	 */
	public static boolean savePlanDetailData(PlanDetialsResponse result) {

		String filename = ADS_DIR_PREFIX + result.getId() + File.separator + ADS_FILE_PREFIX + result.getId();
		try {

			if (Gdx.files.isLocalStorageAvailable()) {
				String myFileId = filename;

				String json = CommonUtil.makeJson().toJson(result);
				json = HttpServiceQueue.getInstance().getHttpService().getBase64ZLib(json);
				FileHandle myFileHandle = Gdx.files.local(ADS_LOCAL_PATH + myFileId);
				// An existing file is left as it is, so details already saved for an id are never
				// overwritten here.
				if (!myFileHandle.exists())
					myFileHandle.writeString(json, true);

				return true;
			}
		} catch (Exception ex) {
			sendErrorToServer(ex, "on save ad details for:" + filename);
			return false;
		}
		return false;

	}

	/**
	 * Extracts the zip stream into the ad's directory and returns true only when every entry has
	 * been written. An error stops extraction, but entries already written stay on disk.
	 */
	public static boolean savePlanDetailResources(long adId, InputStream adFile) {
		
		boolean saved = false;
		
		ZipInputStream zipInputStream = null;
		try {
			String adsFolderName = ADS_LOCAL_PATH + ADS_DIR_PREFIX + adId;
			String adsFolderPath = Gdx.files.local(adsFolderName).file().getCanonicalPath();
			// Closing the zip stream in finally also closes adFile.
			zipInputStream = new ZipInputStream(adFile);
			ZipEntry entry = zipInputStream.getNextEntry();
			// Iterate over entries.
			while (entry != null) {
				String fileName = entry.getName();
				FileHandle newFile = Gdx.files.local(adsFolderName + File.separator + fileName);
				// Each entry's canonical path must resolve inside the ad folder. An entry such as
				// "../x" aborts with an IOException.
				if (!isInsideFolder(adsFolderPath, newFile)) {
					throw new IOException("Zip entry outside of ad folder: " + fileName);
				}
				if (entry.isDirectory()) {
					newFile.mkdirs();
				} else {
					OutputStream output = null;
					try {
						output = newFile.write(false);
						// ZipInputStream reports end of data at the end of the current entry, so
						// each copy writes exactly one file.
						StreamUtils.copyStream(zipInputStream, output);
					} catch (Exception ex) {
						throw new GdxRuntimeException("Error stream writing to file: " + newFile.file() + " ("+newFile.type()+")", ex);
					} finally {
						StreamUtils.closeQuietly(output);
					}
				}
				entry = zipInputStream.getNextEntry();
			}
			saved = true;
		} catch (IOException e) {
			sendErrorToServer(e, "Error In SavingAdResource adId"+adId);
		} catch (GdxRuntimeException e) {
			sendErrorToServer(e, "Error In extractingAdResource adId"+adId);
		} catch (Exception ex) {
			sendErrorToServer(ex, "Error In extractingAdResource adId"+adId);
		}finally {
			StreamUtils.closeQuietly(zipInputStream);
		}

		return saved;
	}

	/**
	 * Compares canonical paths. The trailing separator keeps a sibling from matching, so
	 * "/x/ad_f_10/a" does not count as inside "/x/ad_f_1". The folder itself counts as inside.
	 */
	private static boolean isInsideFolder(String folderPath, FileHandle fileHandle) throws IOException {
		String filePath = fileHandle.file().getCanonicalPath();
		String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
		return filePath.equals(folderPath) || filePath.startsWith(prefix);
	}
}
