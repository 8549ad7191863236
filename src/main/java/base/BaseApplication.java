package base;

import android.app.Application;

/**
 * The application base class that AppController extends.
 */
public class BaseApplication extends Application {
}
