package unnamed

/** The vivo identifier SDK's database helper that ConnectionTimeoutOptions keeps a slot for; nothing calls a member of it. */
class SqlHelper
