/*
 * Enumerates 137 fixed string keys, each entry carrying a key identical to its own name and an
 * empty text value. The first 113 entries have four-character names, and the rest have readable
 * names. The companion re-exposes selected early entries as static fields under position-based
 * alias names, and it supplies a constant version string.
 */
package app.ads2

/**
 * Because key equals the entry name, valueOf(key) returns that same entry; ordinal and values()
 * follow the declaration order below.
 */
enum class Variant(val key: String, val text: String) {
    /**
     * Entry order matters: the Item aliases in the companion are named after these positions, so
     * inserting or removing an entry here makes their names disagree with ordinal + 1.
     */
    ix4u("ix4u",""),
    gr08("gr08",""),
    cerz("cerz",""),
    c9ti("c9ti",""),
    o2kb("o2kb",""),
    mjwr("mjwr",""),
    x7qx("x7qx",""),
    kntz("kntz",""),
    x4ky("x4ky",""),
    oiwh("oiwh",""),
    sd6y("sd6y",""),
    atw2("atw2",""),
    zvq2("zvq2",""),
    rc12("rc12",""),
    sxz1("sxz1",""),
    sxa7("sxa7",""),
    xcxd("xcxd",""),
    tm77("tm77",""),
    ml15("ml15",""),
    x828("x828",""),
    jh0w("jh0w",""),
    zq3i("zq3i",""),
    oeev("oeev",""),
    esoz("esoz",""),
    gczf("gczf",""),
    ecpg("ecpg",""),
    fsgj("fsgj",""),
    ptcs("ptcs",""),
    c38o("c38o",""),
    bnb7("bnb7",""),
    n8u0("n8u0",""),
    iml0("iml0",""),
    wzjr("wzjr",""),
    j9qn("j9qn",""),
    fsq1("fsq1",""),
    je6j("je6j",""),
    re5r("re5r",""),
    xmuv("xmuv",""),
    awmt("awmt",""),
    eivp("eivp",""),
    bxlr("bxlr",""),
    t98t("t98t",""),
    okcj("okcj",""),
    rtdo("rtdo",""),
    zduk("zduk",""),
    i3y7("i3y7",""),
    a930("a930",""),
    piui("piui",""),
    v7cx("v7cx",""),
    r4c6("r4c6",""),
    wlqr("wlqr",""),
    u4qe("u4qe",""),
    r262("r262",""),
    il9s("il9s",""),
    paxl("paxl",""),
    cmoa("cmoa",""),
    ewtw("ewtw",""),
    tfvn("tfvn",""),
    x97m("x97m",""),
    pwbk("pwbk",""),
    zik8("zik8",""),
    bzzk("bzzk",""),
    i1vf("i1vf",""),
    ddpv("ddpv",""),
    npby("npby",""),
    ibvw("ibvw",""),
    u9zs("u9zs",""),
    ff4w("ff4w",""),
    j3wm("j3wm",""),
    mm78("mm78",""),
    vqdn("vqdn",""),
    fidz("fidz",""),
    h1xv("h1xv",""),
    aps4("aps4",""),
    cqxr("cqxr",""),
    phr6("phr6",""),
    u5ec("u5ec",""),
    rbwf("rbwf",""),
    bsfy("bsfy",""),
    j38j("j38j",""),
    tw8o("tw8o",""),
    sloq("sloq",""),
    kbl6("kbl6",""),
    cpwd("cpwd",""),
    cjd5("cjd5",""),
    mflx("mflx",""),
    e8ru("e8ru",""),
    qg9p("qg9p",""),
    rlav("rlav",""),
    h4s2("h4s2",""),
    s9l4("s9l4",""),
    czrl("czrl",""),
    zmm3("zmm3",""),
    yst5("yst5",""),
    bfdk("bfdk",""),
    q1po("q1po",""),
    t0eg("t0eg",""),
    x5bl("x5bl",""),
    f3ue("f3ue",""),
    l0lj("l0lj",""),
    jml2("jml2",""),
    qzgk("qzgk",""),
    qoc2("qoc2",""),
    rcom("rcom",""),
    t9fl("t9fl",""),
    fwro("fwro",""),
    bad6("bad6",""),
    yg0i("yg0i",""),
    buj9("buj9",""),
    wkzs("wkzs",""),
    mjfg("mjfg",""),
    jhbv("jhbv",""),
    fhvh("fhvh",""),
    /**
     * Readable names start here, at position 114; keys are case-sensitive, so NONCE and nonce are
     * separate entries with separate keys.
     */
    FormatKey("FormatKey",""),
    CategoryTertiary("CategoryTertiary",""),
    CompoundPrimary("CompoundPrimary",""),
    FIRST_INSTALL_TIME("FIRST_INSTALL_TIME",""),
    NONCE("NONCE",""),
    REGISTER_STATUS("REGISTER_STATUS",""),
    sdkVersionName("sdkVersionName",""),
    deviceId("deviceId",""),
    adType("adType",""),
    deviceBrand("deviceBrand",""),
    osVersion("osVersion",""),
    sdkVersion("sdkVersion",""),
    deviceLocale("deviceLocale",""),
    networkOperator("networkOperator",""),
    language("language",""),
    platform("platform",""),
    ipAddress("ipAddress",""),
    channel("channel",""),
    userId("userId",""),
    payloadVersion("payloadVersion",""),
    nonce("nonce",""),
    deviceInfo("deviceInfo",""),
    signType("signType",""),
    /**
     * The semicolon ends the entry list so the companion object can follow.
     */
    items("items","");

    /**
     * Each alias refers to the same enum instance as its target, so == and when branches treat
     * Item010 and oiwh alike.
     */
    companion object {
        // ItemNNN is the entry at 1-based position NNN above.
        @JvmField val Item010 = oiwh
        /**
         * Example: Item011 is sd6y, whose ordinal is 10 since ordinals start at 0.
         */
        @JvmField val Item011 = sd6y
        @JvmField val Item013 = zvq2
        @JvmField val Item014 = rc12
        @JvmField val Item015 = sxz1
        @JvmField val Item016 = sxa7
        @JvmField val Item021 = jh0w
        @JvmField val Item022 = zq3i
        @JvmField val Item027 = fsgj
        @JvmField val Item028 = ptcs
        @JvmField val Item029 = c38o
        @JvmField val Item030 = bnb7
        @JvmField val Item031 = n8u0
        @JvmField val Item035 = fsq1
        @JvmField val Item036 = je6j
        @JvmField val Item039 = awmt
        @JvmField val Item042 = t98t
        @JvmField val Item043 = okcj
        @JvmField val Item045 = zduk
        @JvmField val Item046 = i3y7
        @JvmField val Item048 = piui
        @JvmField val Item049 = v7cx
        @JvmField val Item053 = r262
        @JvmField val Item054 = il9s
        @JvmField val Item059 = x97m
        @JvmField val Item060 = pwbk
        @JvmField val Item062 = bzzk
        @JvmField val Item064 = ddpv
        @JvmField val Item065 = npby
        @JvmField val Item068 = ff4w
        @JvmField val Item071 = vqdn
        @JvmField val Item073 = h1xv
        @JvmField val Item078 = rbwf
        @JvmField val Item080 = j38j
        @JvmField val Item082 = sloq
        @JvmField val Item085 = cjd5
        @JvmField val Item087 = e8ru
        @JvmField val Item100 = l0lj
        @JvmField val Item103 = qoc2
        @JvmField val Item105 = t9fl
        @JvmField val Item107 = bad6
        @JvmField val Item109 = buj9
        @JvmField val Item110 = wkzs
        @JvmField val Item111 = mjfg
        @JvmField val Item112 = jhbv
        /**
         * fhvh is the last four-character entry, at position 113.
         */
        @JvmField val Item113 = fhvh
        /**
         * Returns the same constant on every call; it is not derived from any entry.
         */
        fun getVersion(): String = "3000"
    }
}
