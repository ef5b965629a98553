package unnamed

/** An unidentified owner that MultiHandler's kind 16 is built with. */
interface RegistryOwner
