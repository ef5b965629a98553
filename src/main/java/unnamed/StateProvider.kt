package unnamed

/** An unidentified provider that MultiHandler's kind 27 is built with. */
interface StateProvider
