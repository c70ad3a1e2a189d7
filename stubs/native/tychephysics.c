/*
 * Stand-in for the native library "tychephysics" that CyririxEngine loads with
 * System.loadLibrary("tychephysics") and that the repository lacks. No code calls into it, so the
 * stand-in is empty: the build compiles it into libtychephysics.so (target/native), and the tests
 * find it through java.library.path, so the engine's constructor can load it on the host.
 */
