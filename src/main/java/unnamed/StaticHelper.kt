package unnamed

/** An unidentified helper that MultiHandler keeps a shared slot for; nothing calls a member of it. */
class StaticHelper
