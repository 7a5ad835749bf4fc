// Stands in for the native game engine (the game's logic is a native library that is not here): the
// natives of com.welletec.android.library.opensl.OpenSLSoundPool, logged under the tag "Engine". Opening
// a session or player succeeds, and each generated buffer or source gets the next index, from 1.
package enginestandin;

import com.welletec.android.library.opensl.OpenSLSoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.concurrent.atomic.AtomicInteger;

@Implements(value = OpenSLSoundPool.class, isInAndroidSdk = false)
public class ShadowOpenSLSoundPool {
	/**
	 * A single counter serves both buffers and sources, so a source generated first gets 1 and the
	 * buffer after it gets 2, which the pool hands out as 2 and 3.
	 */
	private static final AtomicInteger sNextIndex = new AtomicInteger(1);

	/**
	 * Robolectric runs this between tests, so numbering starts again at 1 in each test.
	 */
	@Resetter
	public static void reset() {
		sNextIndex.set(1);
	}

	@Implementation
	protected static void nativeBufferData(long nativeInstance, int bufferIndex, boolean loop,
			int samplePairs, long fpData) {
		Engine.log("nativeBufferData", nativeInstance, bufferIndex, loop, samplePairs, fpData);
	}

	@Implementation
	protected static void nativeClosePlayer(long nativeInstance, int playerIndex, long timestamp) {
		Engine.log("nativeClosePlayer", nativeInstance, playerIndex, timestamp);
	}

	@Implementation
	protected static void nativeCloseSession(long nativeInstance) {
		Engine.log("nativeCloseSession", nativeInstance);
	}

	@Implementation
	protected static long nativeConstruct(int maxPlayers, int maxBuffers, int maxActiveSources,
			int mixingRate) {
		Engine.log("nativeConstruct", maxPlayers, maxBuffers, maxActiveSources, mixingRate);
		// The handle is always 0, so every later call logs 0 as its nativeInstance, as in
		// nativePlay(0, 1).
		return 0;
	}

	@Implementation
	protected static void nativeDeleteBuffer(long nativeInstance, int bufferIndex) {
		Engine.log("nativeDeleteBuffer", nativeInstance, bufferIndex);
	}

	@Implementation
	protected static void nativeDeleteSource(long nativeInstance, int sourceIndex) {
		Engine.log("nativeDeleteSource", nativeInstance, sourceIndex);
	}

	@Implementation
	protected static void nativeDestroy(long nativeInstance) {
		Engine.log("nativeDestroy", nativeInstance);
	}

	@Implementation
	protected static int nativeGenerateBuffer(long nativeInstance) {
		Engine.log("nativeGenerateBuffer", nativeInstance);
		return sNextIndex.getAndIncrement();
	}

	@Implementation
	protected static int nativeGenerateSource(long nativeInstance) {
		Engine.log("nativeGenerateSource", nativeInstance);
		return sNextIndex.getAndIncrement();
	}

	@Implementation
	protected static void nativeGetPosition(long nativeInstance, int sourceIndex, float[] position) {
		Engine.log("nativeGetPosition", nativeInstance, sourceIndex, position);
	}

	@Implementation
	protected static int nativeGetState(long nativeInstance, int sourceIndex) {
		Engine.log("nativeGetState", nativeInstance, sourceIndex);
		// Every source reports state 0, and every play, pause and stop below answers false.
		return 0;
	}

	@Implementation
	protected static boolean nativeOpenPlayer(long nativeInstance, int playerIndex) {
		Engine.log("nativeOpenPlayer", nativeInstance, playerIndex);
		return true;
	}

	@Implementation
	protected static boolean nativeOpenSession(long nativeInstance) {
		Engine.log("nativeOpenSession", nativeInstance);
		return true;
	}

	@Implementation
	protected static boolean nativePause(long nativeInstance, int sourceIndex) {
		Engine.log("nativePause", nativeInstance, sourceIndex);
		return false;
	}

	@Implementation
	protected static void nativePauseAudio(long nativeInstance, long timestamp) {
		Engine.log("nativePauseAudio", nativeInstance, timestamp);
	}

	@Implementation
	protected static boolean nativePlay(long nativeInstance, int sourceIndex) {
		Engine.log("nativePlay", nativeInstance, sourceIndex);
		return false;
	}

	@Implementation
	protected static void nativePoll(long nativeInstance, long timestamp) {
		Engine.log("nativePoll", nativeInstance, timestamp);
	}

	@Implementation
	protected static void nativeResumeAudio(long nativeInstance, long timestamp) {
		Engine.log("nativeResumeAudio", nativeInstance, timestamp);
	}

	@Implementation
	protected static void nativeSetDefault(long nativeInstance, int sourceIndex) {
		Engine.log("nativeSetDefault", nativeInstance, sourceIndex);
	}

	@Implementation
	protected static void nativeSetFX(long nativeInstance, int sourceIndex, float roomSize,
			float damp, float wet, float dry) {
		Engine.log("nativeSetFX", nativeInstance, sourceIndex, roomSize, damp, wet, dry);
	}

	@Implementation
	protected static void nativeSetListener(long nativeInstance, float x, float y, float z) {
		Engine.log("nativeSetListener", nativeInstance, x, y, z);
	}

	@Implementation
	protected static void nativeSetLooping(long nativeInstance, int sourceIndex, boolean loop) {
		Engine.log("nativeSetLooping", nativeInstance, sourceIndex, loop);
	}

	@Implementation
	protected static void nativeSetPitch(long nativeInstance, int sourceIndex, float pitch) {
		Engine.log("nativeSetPitch", nativeInstance, sourceIndex, pitch);
	}

	@Implementation
	protected static void nativeSetVolume(long nativeInstance, int sourceIndex, float vol) {
		Engine.log("nativeSetVolume", nativeInstance, sourceIndex, vol);
	}

	@Implementation
	protected static void nativeSourceBuffer(long nativeInstance, int sourceIndex, int bufferIndex) {
		Engine.log("nativeSourceBuffer", nativeInstance, sourceIndex, bufferIndex);
	}

	@Implementation
	protected static boolean nativeStop(long nativeInstance, int sourceIndex) {
		Engine.log("nativeStop", nativeInstance, sourceIndex);
		return false;
	}

	@Implementation
	protected static void nativeUpdateSource(long nativeInstance, int sourceIndex, long timestamp) {
		Engine.log("nativeUpdateSource", nativeInstance, sourceIndex, timestamp);
	}
}
