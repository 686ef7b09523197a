/* JNI wrappers: MainUI's native methods (libdongyanmengsuper) over the core in engine.c. */
#include <jni.h>
#include "engine.h"

#define F(type, name) JNIEXPORT type JNICALL Java_com_lemon_play_supertractor_MainUI_##name
#define ARGS JNIEnv *env, jobject self

static void put(JNIEnv *env, jbyteArray a, const u8 *b, int n)
{
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)b);
}

F(void, InitData)(ARGS) { eng_InitData(); }
F(void, SetCanPaint)(ARGS, jint l, jint t, jint r, jint b)
{
    G.paint[0] = l; G.paint[1] = t; G.paint[2] = r; G.paint[3] = b;
}
F(jint, GetState)(ARGS) { return G.state; }
F(void, SetState)(ARGS, jint s) { G.state = s; }
F(jboolean, IsBegined)(ARGS) { return G.state != 10; }
F(void, Clear)(ARGS) { eng_Clear(); }
F(void, RandCard)(ARGS) { eng_RandCard(); }
F(jboolean, PutFirstOneCard)(ARGS) { return (jboolean)eng_PutFirstOneCard(); }
F(jboolean, PutOneCard)(ARGS) { return (jboolean)eng_PutOneCard(); }

F(void, SetUpNum)(ARGS, jint n0, jint n1, jint zhuang)
{
    G.lv[0] = n0; G.lv[1] = n1; G.zhuang = zhuang;
}
F(jint, GetUpNum0)(ARGS) { return G.lv[0]; }
F(jint, GetUpNum1)(ARGS) { return G.lv[1]; }
F(jint, GetZhuangIndex)(ARGS) { return G.zhuang; }
F(jint, GetScore)(ARGS) { return G.pts; }
F(jint, GetCurScore)(ARGS) { return G.cur; }

F(jboolean, IsPeople0CanLight)(ARGS, jint i) { return (jboolean)eng_CanLight(0, i); }
F(jboolean, UserLight)(ARGS, jint i) { return (jboolean)eng_UserLight(i); }
F(jboolean, HasLighted)(ARGS) { return G.lseat >= 0; }
F(jint, GetLightPeopleIndex)(ARGS) { return G.lseat; }
F(jint, GetLightHuaIndex)(ARGS) { return G.lhua; }
F(jbyte, GetCurLightZhuCard)(ARGS) { return (jbyte)eng_GetCurLightZhuCard(); }
F(jboolean, IsLightDouble)(ARGS) { return G.lpow >= 2; }

F(void, GetCards)(ARGS, jbyteArray cards, jintArray counts)
{
    u8 b[54];
    int c[5], n = eng_GetCards(b, c);
    put(env, cards, b, n);
    (*env)->SetIntArrayRegion(env, counts, 0, 5, (const jint *)c);
}
F(jint, GetCardCount)(ARGS, jint seat) { return eng_Total(G.hand[seat]); }
F(jint, GetImgIndex)(ARGS, jbyte b) { return b >= 1 && b <= 54 ? b - 1 : -1; }
F(void, GetDiCards)(ARGS, jbyteArray cards)
{
    u8 b[54];
    put(env, cards, b, eng_Bytes(G.di, b));
}

F(void, DaDi)(ARGS) { eng_DaDi(); }
F(void, Kou)(ARGS) { eng_Kou(); }
F(void, PeopleKou)(ARGS) { eng_PeopleKou(); }
F(void, SetSelPokers)(ARGS, jbyteArray cards, jint n)
{
    jbyte b[64];
    if (n > 64) n = 64;
    (*env)->GetByteArrayRegion(env, cards, 0, n, b);
    eng_SetSelPokers(b, n);
}

F(jboolean, ChuPai)(ARGS) { return (jboolean)eng_ChuPai(); }
F(jboolean, ChuPai2)(ARGS, jint i) { return (jboolean)eng_ChuPai2(); }
F(jint, PeopleCanChu)(ARGS, jint i) { return eng_PeopleCanChu(); }
F(jint, GetChuPaiIndex)(ARGS) { return eng_ChuPaiIndex(); }
F(jboolean, GetTiShi)(ARGS, jint i) { return (jboolean)eng_GetTiShi(); }
F(jint, GetTiShiIndex)(ARGS, jintArray idx)
{
    int b[54], n = eng_GetTiShiIndex(b);
    (*env)->SetIntArrayRegion(env, idx, 0, n, (const jint *)b);
    return n;
}
F(void, SetIsWaiting)(ARGS, jboolean w) { G.waiting = w; }
F(jboolean, IsWaiting)(ARGS) { return (jboolean)G.waiting; }

F(jint, GetFirstChuPockerSize)(ARGS) { return eng_FirstSize(); }
F(jint, GetBakFirstChuPockerSize)(ARGS) { return eng_BakFirstSize(); }
F(jint, GetChuCards)(ARGS, jint seat, jbyteArray cards)
{
    u8 b[54];
    int n = eng_Bytes(G.tc[seat], b);
    put(env, cards, b, n);
    return n;
}
F(jint, GetBakChuCards)(ARGS, jint seat, jbyteArray cards)
{
    u8 b[54];
    int n = eng_Bytes(G.bc[seat], b);
    put(env, cards, b, n);
    return n;
}
F(jint, GetCurBitPeopleIndex)(ARGS) { return G.best; }

/* the shipped build decoded its art here; the placeholder assets are plain images */
F(void, GetPaiBytes)(ARGS, jbyteArray data, jint len) { }
