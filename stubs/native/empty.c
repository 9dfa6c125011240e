/* Stand-in for the native libraries that GameActivity and JuceJNIHelper load but none of whose functions the app
 * calls (libAudioAnalyze, libevtatia, libnative-lib): each only has to exist. */
