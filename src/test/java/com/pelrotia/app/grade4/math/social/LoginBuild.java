package com.pelrotia.app.grade4.math.social;

import android.content.res.Resources;

import com.pelrotia.app.grade4.math.R;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The shipped app has login off (R.string.login_provider empty). A test turns it on as a build
 * with login would: the provider of the local server's sign-in stand-in, the secret encrypted for
 * it (application uid + "local-login-secret" of stubs/server-data/login.json) and a lost-password
 * page. Use with @Config(shadows = LoginBuild.class).
 */
@Implements(Resources.class)
public class LoginBuild extends ShadowResources {
    static final String LOST_PASSWORD_URL = "http://127.0.0.1/lost-password.html";

    @RealObject
    private Resources resources;

    @Implementation
    protected CharSequence getText(int id) {
        if (id == R.string.login_provider) {
            return "local";
        } else if (id == R.string.login_secret) {
            return "YDVnc/J3VV8wQvQFLRuefc4vulyVFW8DS6FgpMWOsrE=";
        } else if (id == R.string.lost_password_url) {
            return LOST_PASSWORD_URL;
        }
        return reflector(ResourcesReflector.class, resources).getText(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        CharSequence getText(int id);
    }
}
