/* Rule tests of the native engine: includes the core to reach its static helpers. */
#include <stdio.h>
#include <stdarg.h>
#include "engine.c"

static int pass, fail;
#define CHECK(c) do { if (c) pass++; else { printf("FAIL %s:%d %s\n", __FILE__, __LINE__, #c); fail++; } } while (0)
#define C(r, s) (((r) - 2) * 4 + (s))
#define P(...) put(memset(p, 0, 54), __VA_ARGS__, -1)
#define H(s, ...) put(G.hand[s], __VA_ARGS__, -1)
enum { SJ = 52, BJ = 53 };
static u8 p[54];

/* adds the listed ids (ending in -1) to set s */
static u8 *put(u8 *s, ...)
{
    va_list a;
    va_start(a, s);
    for (int id; (id = va_arg(a, int)) >= 0; ) s[id]++;
    va_end(a);
    return s;
}

static void setup(int rank, int trump, int zhuang)
{
    G.lv[0] = G.lv[1] = rank; G.zhuang = zhuang;
    eng_Clear();
    G.trump = trump; make_order();
    G.state = 17;
}

static int canchu(const u8 *q) { memcpy(G.sel, q, 54); return eng_PeopleCanChu(); }

/* seat s is given the cards of q and plays them */
static int pl(int s, const u8 *q)
{
    for (int i = 0; i < 54; i++) G.hand[s][i] += q[i];
    return play(s, q);
}

static void order_and_tractors(void)
{
    u8 b[54]; int c[5];
    setup(5, 1, 0);
    CHECK(lvl(BJ) > lvl(SJ) && lvl(SJ) > lvl(C(5, 1)) && lvl(C(5, 1)) > lvl(C(5, 0)));
    CHECK(lvl(C(5, 0)) == lvl(C(5, 3)) && lvl(C(5, 0)) > lvl(C(14, 1)) && lvl(C(6, 0)) == lvl(C(4, 0)) + 1);
    CHECK(grp(C(5, 0)) == 4 && grp(C(9, 1)) == 4 && grp(SJ) == 4 && grp(C(9, 0)) == 0);
    H(0, BJ, C(3, 1), C(14, 0), C(2, 0), C(5, 3), C(7, 2), C(7, 2));
    CHECK(eng_GetCards(b, c) == 7 && c[0] == 2 && c[1] == 0 && c[2] == 2 && c[3] == 0 && c[4] == 3);
    CHECK(b[0] == C(2, 0) + 1 && b[1] == C(14, 0) + 1 && b[4] == C(3, 1) + 1 && b[5] == C(5, 3) + 1 && b[6] == BJ + 1);
    CHECK(part(P(C(4, 0), C(4, 0), C(6, 0), C(6, 0)), 0, 2, 2, -1, 1, 0) >= 0);
    CHECK(part(P(C(4, 0), C(4, 0), C(7, 0), C(7, 0)), 0, 2, 2, -1, 1, 0) < 0);
    CHECK(part(P(C(5, 0), C(5, 0), C(5, 2), C(5, 2)), 4, 2, 2, -1, 1, 0) < 0);
    CHECK(part(P(C(14, 1), C(14, 1), C(5, 2), C(5, 2), C(5, 1), C(5, 1), SJ, SJ, BJ, BJ), 4, 2, 5, -1, 1, 0) >= 0);
    setup(5, -1, 0);
    CHECK(grp(C(9, 1)) == 1 && lvl(C(5, 1)) == lvl(C(5, 0)) && lvl(SJ) == lvl(C(5, 0)) + 1);
}

static void can_chu_codes(void)
{
    setup(5, 1, 0);
    H(0, C(14, 0), C(13, 0), C(8, 0), C(8, 0), C(12, 0), C(12, 0), C(9, 2));
    H(1, C(3, 0), C(3, 0)); H(2, C(4, 1)); H(3, C(13, 0));
    CHECK(canchu(P(-1)) == -1);
    CHECK(canchu(P(C(14, 0), C(9, 2))) == -2);
    CHECK(canchu(P(C(14, 0), C(13, 0), C(8, 0), C(8, 0))) == 0);
    H(2, C(9, 0), C(9, 0));
    CHECK(canchu(p) == 1);
    eng_ChuPai2();
    CHECK(eng_Total(G.tc[0]) == 1 && G.tc[0][C(13, 0)] == 1 && eng_Total(G.hand[0]) == 6);
    setup(5, 1, 1);
    G.turn = 1; pl(1, P(C(3, 0), C(3, 0))); G.nt = 3; G.turn = 0;
    H(0, C(9, 0), C(9, 0), C(7, 0), C(9, 2));
    CHECK(canchu(P(C(9, 0))) == -5);
    CHECK(canchu(P(C(9, 0), C(9, 2))) == -3);
    CHECK(canchu(P(C(9, 0), C(7, 0))) == -4);
    CHECK(canchu(P(C(9, 0), C(9, 0))) == 0);
    memset(G.hand[0], 0, 54); H(0, C(7, 0), C(9, 2), C(2, 3));
    CHECK(canchu(P(C(7, 0), C(9, 2))) == 0 && canchu(P(C(9, 2), C(2, 3))) == -3);
    setup(5, 1, 1);
    G.turn = 1; pl(1, P(C(3, 0), C(3, 0), C(4, 0), C(4, 0))); G.nt = 3; G.turn = 0;
    H(0, C(9, 0), C(9, 0), C(10, 0), C(10, 0), C(12, 0), C(12, 0));
    CHECK(canchu(P(C(9, 0), C(9, 0), C(12, 0), C(12, 0))) == -4);
    CHECK(canchu(P(C(9, 0), C(9, 0), C(10, 0), C(10, 0))) == 0);
}

static void trick_winner(void)
{
    setup(5, 1, 1); H(0, C(2, 3)); G.turn = 1;
    pl(1, P(C(3, 0), C(3, 0), C(4, 0), C(4, 0)));
    pl(2, P(C(2, 1), C(2, 1), C(3, 1), C(6, 1))); CHECK(G.best == 1);
    pl(3, P(C(6, 0), C(6, 0), C(7, 0), C(7, 0))); CHECK(G.best == 3);
    pl(0, P(C(5, 0), C(5, 0), C(5, 1), C(5, 1))); CHECK(G.best == 0 && G.nt == 4 && G.turn == 0);
    setup(5, 1, 1); H(0, C(2, 3));
    pl(0, P(C(13, 0))); pl(1, P(C(13, 0))); CHECK(G.best == 0);
    pl(2, P(C(14, 2))); CHECK(G.best == 0);
    pl(3, P(C(2, 1))); CHECK(G.best == 3 && G.turn == 3);
}

static void points_and_bottom(void)
{
    setup(5, 1, 1);
    put(G.di, C(10, 3), C(10, 3), C(5, 2), -1);
    pl(0, P(C(13, 0), C(13, 0))); pl(1, P(C(10, 0), C(10, 0)));
    pl(2, P(C(5, 2), C(5, 2)));
    CHECK(pl(3, P(C(2, 0), C(2, 0))) == 1 && G.state == 19 && G.pts == 50 + 100);
    setup(5, 1, 1); G.di[C(13, 0)] = 1; G.pts = 20; G.best = 0; finish(0); CHECK(G.pts == 40);
    setup(5, 1, 1); G.di[C(13, 0)] = 1; G.pts = 20; G.best = 3; finish(1); CHECK(G.pts == 20);
}

static void declaring(void)
{
    setup(7, -1, -1); G.state = 11;
    H(0, C(7, 2), SJ);
    CHECK(eng_CanLight(0, 2) && !eng_CanLight(0, 1) && !eng_CanLight(0, 4));
    CHECK(eng_UserLight(2) && G.lseat == 0 && G.trump == 2 && eng_GetCurLightZhuCard() == C(7, 2) + 1);
    CHECK(!eng_UserLight(2));
    H(1, C(7, 1), C(7, 1)); CHECK(eng_CanLight(1, 1)); declare(1, 1); CHECK(G.lseat == 1 && G.trump == 1);
    H(0, C(7, 2)); CHECK(!eng_CanLight(0, 2));
    H(0, SJ); CHECK(eng_UserLight(4) && G.trump == -1 && eng_GetCurLightZhuCard() == SJ + 1);
    CHECK(!eng_CanLight(1, 1));
    H(2, BJ, BJ); CHECK(eng_CanLight(2, 5));
    declare(2, 5); eng_DaDi(); CHECK(G.zhuang == 2 && G.state == 15);
    setup(7, -1, -1); G.state = 12;
    H(0, C(7, 3)); eng_UserLight(3); H(0, C(7, 3));
    G.state = 13; CHECK(!eng_CanLight(0, 3));
    G.state = 12; CHECK(eng_UserLight(3) && G.lpow == 2);
}

static void level_table(void)
{
    static const short t[][3] = { {0, 3, 0}, {5, 2, 0}, {35, 2, 0}, {40, 1, 0}, {75, 1, 0}, {80, 0, 1},
        {115, 0, 1}, {120, 1, 1}, {155, 1, 1}, {160, 2, 1}, {195, 2, 1}, {200, 3, 1} };
    for (int k = 0; k < 12; k++)
        for (int z = 0; z < 4; z++) {
            int wt = t[k][2] ? !(z % 2) : z % 2, up = t[k][1], e = (wt ? 14 : 13) + up;
            setup(13, 0, z); G.lv[1] = 14; G.pts = t[k][0]; G.best = z; finish(0);
            CHECK(G.lv[wt] == (e > 14 ? e - 13 : e) && G.lv[!wt] == (wt ? 13 : 14));
            CHECK(G.zhuang == (z + 2 - t[k][2]) % 4 && G.cur == (wt ? -up : up > 1 ? up : 1));
        }
}

static void random_rounds(void)
{
    eng_InitData(); srand(1);
    for (int r = 0; r < 200; r++) {
        int z = G.zhuang, cnt[54], tot = 0, nd = 0, pair = 0, dp = 0, ok = 1, over = 0;
        eng_InitData(); eng_RandCard(); eng_PutFirstOneCard();
        while (eng_PutOneCard());
        for (int s = 0; s < 4; s++) ok &= eng_Total(G.hand[s]) == 25;
        CHECK(ok && eng_Total(G.di) == 8);
        if (G.lseat < 0) continue;
        CHECK(G.rank == G.lv[z >= 0 ? z % 2 : 0]);
        eng_DaDi(); z = G.zhuang;
        CHECK(G.state == (z ? 15 : 16));
        eng_Kou();
        for (int i = 0; i < 54; i++) cnt[i] = G.di[i], dp += G.di[i] * points(i);
        while (!over) {
            int s = G.turn;
            if (s) {
                choose(s, p);
                if (judge(s, p)) ok = 0;
                over = play(s, p);
            } else {
                int idx[54], c5[5], n; u8 b[54]; signed char sb[54];
                ok &= eng_GetTiShi();
                n = eng_GetTiShiIndex(idx); eng_GetCards(b, c5);
                for (int k = 0; k < n; k++) sb[k] = (signed char)b[idx[k]];
                eng_SetSelPokers(sb, n);
                if (eng_PeopleCanChu()) ok = 0;
                over = eng_ChuPai2();
            }
            for (int i = 0; i < 54; i++) cnt[i] += G.tc[s][i];
            if (G.nt == 1) pair = pairs(G.tc[s], one_grp(G.tc[s])) > 0;
            if (G.nt == 4) {
                int tp = 0;
                for (int i = 0; i < 216; i++) tp += G.tc[i / 54][i % 54] * points(i % 54);
                tot += tp;
                if (G.best % 2 != z % 2) nd += tp;
            }
        }
        CHECK(ok);
        for (int i = 0; i < 54; i++) ok &= cnt[i] == 2;
        CHECK(ok && G.state == 19 && tot + dp == 200);
        CHECK(G.pts == nd + (G.best % 2 != z % 2) * dp * (pair ? 4 : 2));
    }
}

int main(void)
{
    order_and_tractors();
    can_chu_codes();
    trick_winner();
    points_and_bottom();
    declaring();
    level_table();
    random_rounds();
    printf("engine: %d passed, %d failed\n", pass, fail);
    return fail != 0;
}
