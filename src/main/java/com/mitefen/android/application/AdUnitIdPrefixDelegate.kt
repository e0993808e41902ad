/*
 * Builds the ad unit prefix on each call from the Preferences object: an optional test prefix
 * resource, followed by the ads environment when one is set, is formatted with a network ID into
 * either the SMB or the premium template.
 */
package com.mitefen.android.application

import com.mitefen.android.R
import org.apache.commons.lang3.StringUtils

internal object AdUnitIdPrefixDelegate : () -> String {
    override fun invoke(): String {
        with(Preferences) {
            var prefix = if (showTestAds) {
                MiteFenApplication.INSTANCE.getString(R.string.test_ad_unit_prefix)
            } else {
                ""
            }
            // A blank environment adds nothing, so the prefix stays either the test part or empty;
            // for example, test ads off and no environment leaves the SMB template receiving an
            // empty prefix.
            if (!StringUtils.isBlank(adsEnvironment)) {
                prefix += adsEnvironment
            }
            // Without an ads environment the SMB network is used, otherwise the premium one.
            return if (StringUtils.isBlank(adsEnvironment)) {
                String.format(MiteFenApplication.INSTANCE.getString(R.string.dfp_smb_ad_unit_prefix_format),
                        MiteFenApplication.INSTANCE.getString(R.string.dfp_smb_network_id), prefix)
            } else {
                String.format(MiteFenApplication.INSTANCE.getString(R.string.dfp_premium_ad_unit_prefix_format),
                        MiteFenApplication.INSTANCE.getString(R.string.dfp_premium_network_id), prefix)
            }
        }
    }
}
