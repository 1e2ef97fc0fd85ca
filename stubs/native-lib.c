/* Stand-in for the missing native library "native-lib": it holds no ids, only a placeholder
 * naming each field that FireBaseInitializeApp splits out of the "::"-joined strings. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_dm_apps_multi_musiceditor_st_FireBaseInitializeApp_StringAdmobCode(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env,
            "placeholder_admob_pub_id::"
            "placeholder_admob_app_id::"
            "placeholder_admob_banner_ad_unit::"
            "placeholder_admob_retangle_ad_unit::"
            "placeholder_admob_interstial_ad_id::"
            "placeholder_ad_mob_native_ad_id::"
            "placeholder_MERCHANT_ID::"
            "placeholder_Inapp_PublicKey::"
            "placeholder_firebase_key");
}

JNIEXPORT jstring JNICALL
Java_com_dm_apps_multi_musiceditor_st_FireBaseInitializeApp_StringFBCode(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env,
            "placeholder_fb_native_banner_id::"
            "placeholder_fb_native_id::"
            "placeholder_fb_interstitial_id");
}
