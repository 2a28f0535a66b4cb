/*
 * Holds the generic map type Gson uses to parse caller JSON.
 */
package app.calllog.dialpad

import com.cylerix.core.module.call.model.db.Caller
import com.google.gson.reflect.TypeToken

class CallerMapTypeToken : TypeToken<HashMap<String, Caller>>()
