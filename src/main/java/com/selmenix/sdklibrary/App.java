/*
 * Application class that inherits all of its behavior from JuHeGameApplication.
 */
package com.selmenix.sdklibrary;

import com.gartavia.container.JuHeGameApplication;

public class App extends JuHeGameApplication{
}
