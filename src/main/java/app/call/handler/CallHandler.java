/*
 * Declares, as a BaseView, what a call handler offers for phone numbers: reading the current
 * number, checking and setting the marked state, saving and removing numbers, contact and mark
 * lookups, and notices of call start and end. The nested Listener is the callback side, and most
 * of its methods carry the number concerned.
 */
package app.call.handler;

import android.content.Context;

import com.cylerix.core.dao.model.MarkInfo;
import com.cylerix.dearcall.ui.caller.service.PhoneCallService;
import com.github.android.contacts.Contact;

import org.xdty.phone.number.model.INumber;

import app.ui.mvp.BaseView;

public interface CallHandler extends BaseView {
    String getCurrentNumber();

    boolean isMarked(String mCurrNumber);

    void saveNumber(String mCurrNumber);

    boolean isContact(String mCurrNumber);

    Contact getContact(String mCurrNumber);

    MarkInfo getMarkInfo(String mCurrNumber);

    boolean setMarked(String mMarkTxt, boolean b);

    void onCallStart(String mMarkTxt);

    void removeNumber(String mMarkTxt);

    void clearAll();

    void onCallEnd(String mMarkTxt);

    /**
     * Implemented by the receiver of these events, which also supplies the Context.
     */
    interface Listener {
        Context getContext();

        void onMarkChanged(String number, boolean marked);

        void onNumberInfo(String number, INumber rawNumber, MarkInfo markInfo, PhoneCallService.CallType type);

        /**
         * At call end: callTime is the ring time of an incoming call (0 for an outgoing one),
         * duration the talk time in ms (0 when the call was not answered).
         */
        void onCallDuration(String mCurrNumber, long callTime, long duration);

        void onCallStateChanged(String mCurrNumber, PhoneCallService.CallType type);

        void onCallResult(boolean result, String number, PhoneCallService.CallType type);

        boolean onCheck(String mCurrNumber);

        void onIncoming(String mCurrNumber);

        void onDismiss(String mMarkTxt);
    }
}
