/*
 * Presenter that forwards each add request straight to the blocked-number repository on the
 * caller's thread, reporting no result.
 */
package blacklist.presenter

import app.ui.mvp.BasePresenter
import app.resources.CountryInfo
import blacklist.contract.NumberBlockView
import com.cylerix.core.module.CoreService

class NumberBlockPresenter(view: NumberBlockView.BlockListener) : BasePresenter(),
    NumberBlockView {
    override fun blockCountry(countryInfo: CountryInfo) {
        CoreService.getInstance().callModule.blackRepository
            .addBlackNumberWithCountry(countryInfo.name, countryInfo.code, countryInfo.dialCode)
    }

    override fun addNumber(type: Int, number: String, name: String) {
        // The type is passed through unchanged; the adapter shows 4 as a single number and 1 to 3
        // as keyword rules.
        CoreService.getInstance().callModule.blackRepository.addNamedBlackNumber(number, name, type)
    }

    override fun addKeyword(type: Int, keyword: String) {
        CoreService.getInstance().callModule.blackRepository.addBlackNumberOfType(keyword, type)
    }
}
