/*
 * Contract for adding blocked numbers, keywords or countries, numbers and keywords tagged by
 * integer type.
 */
package blacklist.contract

import app.ui.mvp.BaseView
import app.resources.CountryInfo

interface NumberBlockView : BaseView {
    fun addNumber(type: Int, number: String, name: String)
    fun blockCountry(countryInfo: CountryInfo)
    fun addKeyword(type: Int, keyword: String)
    interface BlockListener
}
