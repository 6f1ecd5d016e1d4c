/*
 * A desktop widget provider whose behaviour is all inherited from WidgetStyle4.
 */
package com.zalritor.wtradar.desktopwidget.provider

import app.widget2.WidgetStyle4

class DesktopWidgetStyle4Provider : WidgetStyle4(41L)
