/*
 * Call-related module that creates its blacklist, mark and caller repositories on first use and
 * notifies CallJniListener listeners on the UI thread when any of them change. It also parses
 * phone numbers through DialCodeHelper and caches the results. Numbers that begin with 852, 853 or
 * 886 and first parse as country code 86 get a second parse pass.
 */
package com.cylerix.core.module.call;

import android.content.Context;
import android.text.TextUtils;

import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.CoreServiceModule;
import com.cylerix.core.module.call.data.black.BlackRepository;
import com.cylerix.core.module.call.data.caller.CallerRepository;
import com.cylerix.core.module.call.data.mark.MarkRepository;
import com.cylerix.core.module.call.listener.CallJniListener;
import com.cylerix.core.task.ListenerCallable;
import com.google.i18n.phonenumbers.Phonenumber;

import com.cylerix.core.utils.DialCodeHelper;

import java.util.concurrent.ConcurrentHashMap;

public class CallModule extends CoreServiceModule<CallJniListener> {

	/**
	 * Public and also filled by cachePhoneNumber, so entries stored there are returned by
	 * parsePhoneNumber without parsing again.
	 */
	public ConcurrentHashMap<String, Phonenumber.PhoneNumber> phoneNumberCache = new ConcurrentHashMap<>();

	/**
	 * Used only for 852, 853 and 886 prefixed numbers parsed with enableDiff false, so their
	 * unadjusted result never replaces the adjusted one in the main cache.
	 */
	private final ConcurrentHashMap<String, Phonenumber.PhoneNumber> noDiffPhoneNumberCache = new ConcurrentHashMap<>();

	private BlackRepository blackRepository;
	private MarkRepository markRepository;
	private CallerRepository callerRepository;

	/**
	 * Built on the first call and reused after that; the same pattern applies to the other two
	 * repositories.
	 */
	public BlackRepository getBlackRepository() {
		if (blackRepository==null) {
			blackRepository = new BlackRepository();
		}
		return blackRepository;
	}

	public CallerRepository getCallerRepository() {
		if (callerRepository==null) {
			callerRepository = new CallerRepository();
		}
		return callerRepository;
	}

	public MarkRepository getMarkRepository() {
		if (markRepository==null) {
			markRepository = new MarkRepository();
		}
		return markRepository;
	}

	public void notifyBlackListChanged() {
		this.callbackListener(new ListenerCallable<CallJniListener>() {
			@Override
			public void handleListener(CallJniListener listener) throws Exception {
				listener.onBlackListChanged();
			}
		});
	}

	public void notifyCallerChanged() {
		this.callbackListener(new ListenerCallable<CallJniListener>() {
			@Override
			public void handleListener(CallJniListener listener) throws Exception {
				listener.onCallerChanged();
			}
		});
	}

	public void notifyMarkChanged() {
		this.callbackListener(new ListenerCallable<CallJniListener>() {
			@Override
			public void handleListener(CallJniListener listener) throws Exception {
				listener.onMarkChanged();
			}
		});
	}

	@Override
	public void onCreate(CoreService service, Context context) {
		super.onCreate( service, context);
	}

	public final void cachePhoneNumber(String num, Phonenumber.PhoneNumber number) {
		phoneNumberCache.put(num, number);
	}

	public Phonenumber.PhoneNumber parsePhoneNumber(String num) {
		return parsePhoneNumber(num, true);
	}

	public Phonenumber.PhoneNumber parsePhoneNumber(String num, boolean enableDiff) {
		if (TextUtils.isEmpty(num)) {
			// Empty or null input gets a new empty PhoneNumber on each call, and nothing is cached
			// for it.
			return new Phonenumber.PhoneNumber();
		}

		// 获取缓存
		boolean diffPrefix = num.startsWith("852") || num.startsWith("853") || num.startsWith("886");
		ConcurrentHashMap<String, Phonenumber.PhoneNumber> cache = (!enableDiff && diffPrefix) ? noDiffPhoneNumberCache : phoneNumberCache;
		Phonenumber.PhoneNumber number = cache.get(num);
		// Numbers whose result depends on enableDiff are cached separately for each setting.
		if (number == null) {
			number = DialCodeHelper.parse(getAppContext(), num);
			// 解析为中国
			if (number.getCountryCode() == 86 && enableDiff) {
				// 中国港澳台前缀进一步判断
				if (num.startsWith("852") || num.startsWith("853") || num.startsWith("886")) {
					number = DialCodeHelper.parse(CoreService.getInstance().getContext(), "+" + num);
				}
			}
			cache.put(num, number);
		}
		return number;
	}

}
