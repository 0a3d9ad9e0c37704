/*
 * Names three platforms: Android, iOS and desktop.
 */
package com.telvatro.common;

public enum GamePlatform {
	ANDROID, IOS, DESKTOP
}
