package unnamed

/** The unidentified primitive class that MultiHandler's Tink registry kind indexes constructors by. */
class PrimitiveBase
