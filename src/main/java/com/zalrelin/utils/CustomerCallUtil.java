/*
 * Picks the customer service number to dial from cached common data. It takes the first configured
 * phone whose HH:mm window holds the current server time of day, and otherwise the default string
 * resource. The cache is read through a listener, so the result reaches the caller only through
 * the callback.
 */
package com.zalrelin.utils;

import android.text.TextUtils;

import com.galnero.common.utils.TimeUtil;
import com.zalrelin.R;
import com.zalrelin.entity.CustomerPhoneConfig;
import com.zalrelin.network.parser.CommonParser;
import com.zalrelin.tinker.util.ApplicationContext;

import java.util.Date;

/**
 * 获取拔打的客服号码并回调
 */
public class CustomerCallUtil {

    /**
     * 获取客服热线后的回调
     */
    public interface GetCallNumber {
        /**
         * 获取到客服号后回调
         *
         * @param customCallNumber
         */
        void onGetCallNumber(String customCallNumber);
    }

    public static void getCustomerCall(final GetCallNumber getCallNumber) {
        CacheFileUtil.getCache("cache.key.common.data", new CacheFileUtil.CacheListener() {
            @Override
            public void onGetCache(String content) {
                String callPhone = ApplicationContext.context.getString(R.string.customer_number);
                if (!TextUtils.isEmpty(content)) {
                    String format = "HH:mm";
                    String currentTime = TimeUtil.dateFormatToString(new Date(TimeUtil.getServerTime()), format);
                    // Formatting to HH:mm and parsing back strips the date, so the check below
                    // compares only time of day, parsed the same way as the config times.
                    Date currentDate = TimeUtil.converToDate(currentTime, format);

                    CommonParser parser = new CommonParser();
                    parser.parser(content);

                    if (parser.customerPhoneConfigs != null) {
                        for (CustomerPhoneConfig customerPhoneConfig : parser.customerPhoneConfigs) {

                            Date startData = TimeUtil.converToDate(customerPhoneConfig.start_time, format);
                            Date endData = TimeUtil.converToDate(customerPhoneConfig.end_time, format);
                            // 判断是否在该时间段内
                            if (currentDate.getTime() >= startData.getTime() && currentDate.getTime() <= endData.getTime()) {
                                // Configs are tried in list order and the first match wins.
                                callPhone = customerPhoneConfig.phone_number;
                                break;
                            }
                        }
                    }

                }

                getCallNumber.onGetCallNumber(callPhone);
            }
        });

    }
}
