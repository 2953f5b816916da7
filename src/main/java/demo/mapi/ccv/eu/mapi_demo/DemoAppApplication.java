/*
 * Declares an Application subclass that adds no behaviour beyond the platform's default.
 */
package demo.mapi.ccv.eu.mapi_demo;

import android.app.Application;

public class DemoAppApplication extends Application {

}
