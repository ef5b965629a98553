package unnamed

/** An unidentified interface that MultiHandler implements; nothing calls a member of it. */
interface PresenceListener
