// Stand-in for the AnyThink SDK's ATAdConst (com.anythink.core.api).
package com.anythink.core.api;

public class ATAdConst {
    public enum CURRENCY { USD }
}
