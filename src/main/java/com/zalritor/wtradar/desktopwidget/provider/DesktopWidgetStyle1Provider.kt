/*
 * A desktop widget provider whose behaviour is all inherited from WidgetStyle1.
 */
package com.zalritor.wtradar.desktopwidget.provider

import app.widget2.WidgetStyle1

class DesktopWidgetStyle1Provider : WidgetStyle1(11L)
