/*
 * Loads one sound asset into the engine's SoundPool, trying name.wav, then the bare name, then
 * name.ogg; if all three fail, soundId stays 0.
 */
package com.game.render;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;

public final class SoundEffect {
	private int soundId;
	private GameActivity engine;

	public SoundEffect(GameActivity gameActivity, String fileName) {
		engine = gameActivity;

		if (engine.soundPool != null) {
			try {
				soundId = loadFile(fileName + ".wav", 1);
			} catch (Exception e2) {
				try {
					soundId = loadFile(fileName, 1);
				} catch (Exception e1) {
					try {
						soundId = loadFile(fileName + ".ogg", 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private int loadFile(String fileName, int priority) throws IOException {
		AssetFileDescriptor descriptor;
		descriptor = engine.getAssets().openFd(fileName);
		int id = engine.soundPool.load(descriptor, 1);
		descriptor.close();
		return id;
	}

	public final int play() {
		int streamId = 0;

		// Returns -1 when muted or with no pool, and 0 when throttling holds the sound back; a
		// throttled play goes ahead only once cooldown passes 0.1, and resets cooldown to 0.
		if (engine.muted == false && engine.soundPool != null) {
			if (engine.throttled) {
				if (engine.cooldown > 0.1f) {
					engine.cooldown = 0;
				} else {
					return 0;
				}
			}
			// Full volume on both channels, priority 1, no loop, normal rate.
			streamId = engine.soundPool.play(soundId, 1, 1, 1, 0, 1);
		} else {
			streamId = -1;
		}
		return streamId;
	}
}
