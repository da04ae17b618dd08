/*
 * Static sound registry shared across the app: short effects play through one SoundPool, whose
 * sample IDs sit in se by caller slot, and music tracks are one MediaPlayer per slot in _mp.
 * PrepareEffect must run before SetEffectR or PlayEffect, and PrepareMusic before any music call,
 * because the arrays start null. A track set with SetMusicR or SetMusicP is started by PlayMusic,
 * which calls prepare and catches the IllegalStateException that an already prepared player
 * throws.
 */
package com.bralaro.systemrefresh;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;

public class SoundCommand {
	static SoundPool sp;
	/**
	 * SoundPool sample IDs returned by load, indexed by effect slot 0 to maxEffect-1.
	 */
	static int[] se;
	static MediaPlayer _se = null; // 効果音オブジェクト
	/**
	 * Sized maxMusic+1, so slots 0 to maxMusic are valid.
	 */
	static MediaPlayer[] _mp = null; // BGMオブジェクト

	// 効果音系
	public static void PrepareEffect(int maxEffect) {
		// 効果音準備
		sp = new SoundPool(maxEffect, AudioManager.STREAM_MUSIC, 0);
		se = new int[maxEffect];
	}

	/**
	 * load works asynchronously, so playing a slot straight after loading it may make no sound.
	 */
	public static void SetEffectR(Context context, int effectnum, int resource) {
		// 効果音セット=リソース
		se[effectnum] = sp.load(context, resource, 1);
	}

	/**
	 * Same volume on both channels, priority 0, no loop, normal rate.
	 */
	public static void PlayEffect(int effectnum, float volume) {
		// 効果音再生
		sp.play(se[effectnum], volume, volume, 0, 0, 1.0f);
	}

	// MUSIC再生系
	public static void PrepareMusic(int maxMusic) {
		_mp = new MediaPlayer[maxMusic + 1];
	}

	public static void SetMusicR(Context context, int music, int resource) {
		// 音楽再生準備=リソース
		if (_mp[music] != null) {
			_mp[music].release(); // 既存のプレーヤーを解放
		}
		// create returns an already prepared player that replaces the released one in the slot.
		_mp[music] = MediaPlayer.create(context, resource);
	}

	/**
	 * Reuses the slot's player, such as the fresh one left by ReleaseMusic; errors are only
	 * printed.
	 */
	public static void SetMusicP(int music, String path) {
		// 音楽再生準備=ファイルパス
		if (_mp[music] == null) {
			_mp[music] = new MediaPlayer(); // 初回呼び出し時のみ
		}
		try {
			_mp[music].setDataSource(path);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void PlayMusic(int music) {
		// Music再生
		try {
			_mp[music].prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Always plays from the start.
		_mp[music].seekTo(0);
		_mp[music].start();
	}

	public static void ReleaseMusic(int music) {
		// Music再生停止
		if (_mp[music] != null) {
			if (_mp[music].isPlaying()) {
				_mp[music].stop();
			}
			_mp[music].release();
			_mp[music] = null;
			// Leaves a new, unprepared player in the slot instead of null, so the null checks
			// elsewhere still pass and SetMusicP can reuse it.
			_mp[music] = new MediaPlayer();
		}
	}

	public static void ReStartMusic(int music) {
		// Music再生再開
		if (_mp[music] != null) {
			if (!_mp[music].isPlaying()) {
				_mp[music].start();
			}
		}
	}

	public static void PauseMusic(int music) {
		// Music再生中断
		if (_mp[music] != null) {
			if (_mp[music].isPlaying()) {
				_mp[music].pause();
			}
		}
	}

	public static int getDuration(int music) {
		// Music総時間取得
		return (_mp[music] != null) ? _mp[music].getDuration() : -1;
	}

	public static int getPosition(int music) {
		// Music現在位置取得
		return (_mp[music] != null) ? _mp[music].getCurrentPosition() : -1;
	}

	public static void setPosition(int music, int position) {
		// Music再生位置移動(負の値は末尾からの位置)
		if (_mp[music] != null) {
			if (position < 0) {
				int duration = getDuration(music);
				// Counts back from the end: duration 180000 and position -5000 seek to 175000;
				// playback then starts.
				position = duration + position;
			}
			_mp[music].seekTo(position);
			_mp[music].start();
		}
	}

	public static void setLoop(int music, Boolean loop) {
		// Music再生ループ設定
		if (_mp[music] != null) {
			_mp[music].setLooping(loop);
		}
	}

	public static void setVolume(int music, float left, float right) {
		// Music音量設定
		if (_mp[music] != null) {
			_mp[music].setVolume(left, right);
		}
	}
}
