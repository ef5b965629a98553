package unnamed

import androidx.preference.Preference

/** androidx.preference's summary provider, as ConnectionTimeoutOptions implements it for an EditTextPreference. */
typealias SummarySource = Preference.SummaryProvider<Preference>
