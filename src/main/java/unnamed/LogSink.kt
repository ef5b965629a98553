package unnamed

/** ReLinker's Logger, as its ReLinkerInstance (CryptoRegistry kind 6) holds it. */
interface LogSink
