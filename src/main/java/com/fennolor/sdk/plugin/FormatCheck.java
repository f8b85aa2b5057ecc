/*
 * Validates user-entered account fields: username, phone number, password pair, email address and
 * a six-character captcha. Each static method returns true only when every rule passes. The
 * username and password checks show a toast for the first rule that fails, while the phone, email
 * and captcha checks only log or return silently. The methods share no state and can be called in
 * any order.
 */
package com.fennolor.sdk.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatCheck
{
    private static final String TAG = FormatCheck.class.getSimpleName();

    /**
     * Rules run in order and stop at the first failure: empty, then a first character outside
     * lowercase a to z, then a length outside the bounds 3 and 16 given to StringUtil.checkLength.
     * For example, "Bob" fails on its first character before length is looked at, and "ab" passes
     * the character rule but fails on length.
     */
    public static boolean checkUsername( String username )
    {
        if( StringUtil.isEmpty( username ) )
        {
            FennoLorSDK.showShortToast( FennoLorSDK.getResourceString( "error_msg_input_username" ) );
            return false;
        }
        else if( username.charAt( 0 ) < 'a' || username.charAt( 0 ) > 'z' )
        {
            FennoLorSDK.showShortToast( FennoLorSDK.getResourceString( "error_msg_error_username" ) );
            return false;
        }

        if( !StringUtil.checkLength( username, 3, 16 ) )
        {
            FennoLorSDK.showShortToast( FennoLorSDK.getResourceString( "error_msg_length_username" ) );
            return false;
        }

        return true;
    }

    /**
     * Null, or any length other than 11, is rejected before the pattern is compiled. The pattern
     * then needs a leading 1 followed by ten digits, so "13800000000" passes and "23800000000"
     * fails; no toast is shown either way.
     */
    public static boolean checkPhoneNum( String phoneNum )
    {
        if( (phoneNum == null) || (phoneNum.length() != 11) )
        {
            return false;
        }

        String str = "^1[0-9]{10}$";
        Pattern pattern = Pattern.compile( str );
        Matcher matcher = pattern.matcher( phoneNum );

        if( !matcher.matches() )
        {
            LogUtil.LogE( "checkPhoneNum is not phonenum" );
            return false;
        }

        return true;
    }


    /**
     * A null context returns false with no toast. Otherwise the checks run in this order: empty,
     * mismatch, length 6 to 18 inclusive, then content. newPassword only chooses which
     * invalid-password message is shown.
     */
    public static boolean checkPassword( final String password,
            final String repassword, Context context, boolean newPassword )
    {
        if( context == null )
            return false;

        if( StringUtil.isEmpty( password ) ||
            StringUtil.isEmpty( repassword ) )
        {
            FennoLorSDK.showShortToast( FennoLorSDK.getResourceString( "error_msg_password_null" ) );
            return false;
        }

        if( !password.equals( repassword ) )
        {
            FennoLorSDK.showShortToast( FennoLorSDK.getResourceString( "error_msg_differ_password" ) );
            LogUtil.LogE( "checkPassword password is not equals repassword" );
            return false;
        }

        if( password.length() < 6 || password.length() > 18 )
        {
            if( newPassword )
            {
                FennoLorSDK.showShortToast( FennoLorSDK.getResourceString( "new_password_invalid" ) );
            }
            else
            {
                FennoLorSDK.showShortToast( FennoLorSDK.getResourceString( "password_invalid" ) );
            }
            LogUtil.LogE( "checkPassword password repassword length error" );
            return false;
        }
        // 正则表达式验证字符串的内容是否复合规则
        String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,18}$";// 6~18位，只含字母和数字，且须同时包含两者
        // The two lookaheads reject a string made only of digits or only of letters, and the
        // character class allows nothing but ASCII letters and digits. So "abc123" passes,
        // "123456" and "abcdef" fail a lookahead, and "abc_12" fails the class. Because the
        // pattern is anchored at both ends, find() acts as a whole-string match.
        Pattern myPattern = Pattern.compile( regex );
        Matcher myMatcher = myPattern.matcher( password );
        if( !myMatcher.find() )
        {
            if( newPassword )
            {
                FennoLorSDK.showShortToast( FennoLorSDK.getResourceString( "new_password_invalid" ) );
            }
            else
            {
                FennoLorSDK.showShortToast( FennoLorSDK.getResourceString( "password_invalid" ) );
            }
            LogUtil.LogE( "checkPassword password repassword type error" );

            return false;
        }

        return true;
    }

    public static boolean checkEmailAddress( final String email )
    {
        if( email == null || TextUtils.isEmpty( email ) )
        {
            return false;
        }

        String str = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";
        Pattern pattern = Pattern.compile( str );
        Matcher matcher = pattern.matcher( email );

        if( !matcher.matches() )
        {
            LogUtil.LogE( TAG + "checkEmailAddress is not email" );
            return false;
        }

        return true;
    }

    /**
     * matches() requires the whole string to be exactly six ASCII letters or digits: "Ab12cd"
     * passes, while "Ab12c" and "Ab12cd7" fail.
     */
    public static boolean checkCaptchaAddress( final String captcha )
    {
        if( captcha == null || TextUtils.isEmpty( captcha ) )
        {
            return false;
        }

        String str = "^[A-Za-z0-9]{6}";
        Pattern pattern = Pattern.compile( str );
        Matcher matcher = pattern.matcher( captcha );

        if( !matcher.matches() )
        {
            LogUtil.LogE( TAG + "checkCaptchaAddress is not right!" );
            return false;
        }

        return true;
    }
}
