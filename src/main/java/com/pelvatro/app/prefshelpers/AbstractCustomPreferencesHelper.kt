package com.pelvatro.app.prefshelpers

/**
 * A settings row's own behaviour (magic button, language list); the row's model keeps it.
 */
abstract class AbstractCustomPreferencesHelper
