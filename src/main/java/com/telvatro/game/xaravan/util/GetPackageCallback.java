package com.telvatro.game.xaravan.util;

/**
 * Package checks answered by the platform; on Android the PackageManager answers them.
 */
public interface GetPackageCallback {
    // is this package installed
    boolean check(String packageName);

    // is this the game's own, untouched package
    boolean checkXaravanPackage();
}
