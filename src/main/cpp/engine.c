/* Rules of the two-deck trump-and-levels game for four seats (see engine.h for the card ids).
 * One static game: MainUI is a singleton. Seats 0 and 2 are team 0, seats 1 and 3 team 1. */
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "engine.h"

struct game G = { .state = 10, .lv = {2, 2}, .zhuang = -1, .rank = 2, .trump = -1,
                  .lseat = -1, .lhua = -1 };

/* a part of a play: w 1 a single; w 2 a pair (n 1) or a tractor of n pairs; ids low to high */
typedef struct { int w, n, top; u8 id[13]; } Part;

static int ord[54];     /* ids in hand order: plain suits, then trumps, each low to high */

static int rank_of(int id) { return id < 52 ? id / 4 + 2 : 0; }
static int suit_of(int id) { return id < 52 ? id % 4 : 4; }
static int points(int id) { int r = rank_of(id); return r == 5 ? 5 : r == 10 || r == 13 ? 10 : 0; }

static int grp(int id)
{
    return id >= 52 || rank_of(id) == G.rank || suit_of(id) == G.trump ? 4 : suit_of(id);
}

/* Consecutive levels are neighbours for tractors. The played rank is left out of the plain
 * order (with 5 played, 4 and 6 are neighbours); in trumps it sits above the suit's A:
 * 12 for other suits (equal), 13 in the trump suit, then the jokers. */
static int lvl(int id)
{
    int r = rank_of(id);
    if (id >= 52) return id - 52 + (G.trump < 0 ? 13 : 14);
    if (r == G.rank) return suit_of(id) == G.trump ? 13 : 12;
    return r - 2 - (r > G.rank);
}

static int key(int id) { return grp(id) * 100 + lvl(id) * 5 + suit_of(id); }

static void make_order(void)
{
    for (int i = 0, j; i < 54; i++) {
        for (j = i; j > 0 && key(ord[j - 1]) > key(i); j--) ord[j] = ord[j - 1];
        ord[j] = i;
    }
}

int eng_Total(const u8 *s) { int n = 0; for (int i = 0; i < 54; i++) n += s[i]; return n; }

static int in_grp(const u8 *s, int g)
{
    int n = 0;
    for (int i = 0; i < 54; i++) if (grp(i) == g) n += s[i];
    return n;
}

static int pairs(const u8 *s, int g)
{
    int n = 0;
    for (int i = 0; i < 54; i++) n += s[i] >= 2 && grp(i) == g;
    return n;
}

/* the group all of s is in; -1 when empty or mixed */
static int one_grp(const u8 *s)
{
    int g = -1;
    for (int i = 0; i < 54; i++)
        if (s[i]) { if (g >= 0 && grp(i) != g) return -1; g = grp(i); }
    return g;
}

int eng_Bytes(const u8 *s, u8 *out)
{
    int n = 0;
    for (int k = 0; k < 54; k++)
        for (int c = 0; c < s[ord[k]]; c++) out[n++] = (u8)(ord[k] + 1);
    return n;
}

/* The highest (hi) or lowest part of shape w, n in group g of s whose top level is above
 * `above`: returns its top level (-1: none) and fills q. */
static int part(const u8 *s, int g, int w, int n, int above, int hi, Part *q)
{
    int have[16], run = 0, top = -1;
    for (int l = 0; l < 16; l++) have[l] = -1;
    for (int i = 53; i >= 0; i--)
        if (s[i] >= w && grp(i) == g) have[lvl(i)] = i;
    for (int l = 0; l < 16; l++) {
        run = have[l] >= 0 ? run + 1 : 0;
        if (run >= n && l > above) { top = l; if (!hi) break; }
    }
    if (top >= 0 && q) {
        q->w = w; q->n = n; q->top = top;
        for (int k = 0; k < n; k++) q->id[k] = (u8)have[top - n + 1 + k];
    }
    return top;
}

static void move(u8 *from, u8 *to, const Part *q)
{
    for (int k = 0; k < q->n; k++) {
        if (from) from[q->id[k]] -= q->w;
        if (to) to[q->id[k]] += q->w;
    }
}

/* splits s (all in group g) into parts: longest tractors, then pairs, then singles, each high
 * to low; so p[0] is the leading part and p[np - 1] the smallest */
static int split(const u8 *s, int g, Part *p)
{
    u8 t[54];
    int np = 0;
    memcpy(t, s, 54);
    for (int n = 12; n >= 1; n--)
        while (part(t, g, 2, n, -1, 1, &p[np]) >= 0) move(t, 0, &p[np++]);
    while (part(t, g, 1, 1, -1, 1, &p[np]) >= 0) move(t, 0, &p[np++]);
    return np;
}

/* the value of s (all in group g) in the shape of parts p: the top level of its part matching
 * p[0], -1 when s does not have that shape */
static int match(const u8 *s, int g, const Part *p, int np)
{
    u8 t[54];
    Part q;
    int v = -1;
    memcpy(t, s, 54);
    for (int i = 0; i < np; i++) {
        if (part(t, g, p[i].w, p[i].n, -1, 1, &q) < 0) return -1;
        move(t, 0, &q);
        if (!i) v = q.top;
    }
    return v;
}

static int leading(void) { return G.nt % 4 == 0; }

/* judges seat s playing p: PeopleCanChu's codes */
static int judge(int s, const u8 *p)
{
    Part lp[54];
    int n = eng_Total(p), g = one_grp(p), np, lg, ln, need = 0, k;
    if (!n) return -1;
    if (leading()) {                /* a throw stands when no other seat beats a part of it */
        if (g < 0) return -2;
        np = split(p, g, lp);
        for (int i = 0; np > 1 && i < np; i++)
            for (int o = 0; o < 4; o++)
                if (o != s && part(G.hand[o], g, lp[i].w, lp[i].n, lp[i].top, 1, 0) >= 0) return 1;
        return 0;
    }
    lg = one_grp(G.tc[G.lead]);
    ln = eng_Total(G.tc[G.lead]);
    if (n != ln) return -5;
    k = in_grp(G.hand[s], lg);
    if (in_grp(p, lg) < (k < ln ? k : ln)) return -3;
    np = split(G.tc[G.lead], lg, lp);
    for (int i = 0; i < np; i++) if (lp[i].w == 2) need += lp[i].n;
    k = pairs(G.hand[s], lg);
    if (pairs(p, lg) < (need < k ? need : k)) return -4;
    k = lp[0].w == 2 ? lp[0].n : 1;  /* the lead's longest tractor must be followed by one */
    if (k > 1 && part(G.hand[s], lg, 2, k, -1, 1, 0) >= 0 && part(p, lg, 2, k, -1, 1, 0) < 0) return -4;
    return 0;
}

/* finishes the round: bottom points, level changes, next dealer */
static void finish(int pair)
{
    int z = G.zhuang % 2, up, won, b = 0;
    if (G.best % 2 != z) {          /* non-dealers take the last trick: buried points x2, x4 */
        for (int i = 0; i < 54; i++) b += G.di[i] * points(i);
        G.pts += b * (pair ? 4 : 2);
    }
    if (G.pts < 80) {
        up = !G.pts ? 3 : G.pts < 40 ? 2 : 1;
        won = z;
        G.zhuang = (G.zhuang + 2) % 4;
    } else {
        up = G.pts >= 200 ? 3 : (G.pts - 80) / 40;
        won = !z;
        G.zhuang = (G.zhuang + 1) % 4;
    }
    G.lv[won] += up;
    if (G.lv[won] > 14) G.lv[won] -= 13;      /* past A starts again from 2 */
    G.cur = won == 0 ? (up > 1 ? up : 1) : -up;
    G.state = 19;
}

/* seat s plays p; returns 1 when that ends the round */
static int play(int s, const u8 *p)
{
    Part lp[54];
    int g = one_grp(p), lg, np, v, pair = 0;
    if (G.nt == 4) {                /* the completed trick becomes the previous one */
        memcpy(G.bc, G.tc, sizeof G.tc);
        G.blead = G.lead;
        memset(G.tc, 0, sizeof G.tc);
        G.nt = 0;
    }
    for (int i = 0; i < 54; i++) { G.hand[s][i] -= p[i]; G.tc[s][i] = p[i]; }
    if (!G.nt) G.lead = G.best = s, G.bg = -1;
    lg = one_grp(G.tc[G.lead]);
    np = split(G.tc[G.lead], lg, lp);
    /* the highest play of the lead's shape wins: in the led suit, or in trumps */
    if ((g == lg || g == 4) && (v = match(p, g, lp, np)) >= 0
        && (G.bg < 0 || (g == G.bg ? v > G.bv : g == 4))) {
        G.best = s; G.bg = g; G.bv = v;
    }
    G.turn = (s + 1) % 4;
    if (++G.nt < 4) return 0;
    if (G.best % 2 != G.zhuang % 2)   /* the non-dealers collect the trick's points */
        for (int o = 0; o < 4; o++)
            for (int i = 0; i < 54; i++) G.pts += G.tc[o][i] * points(i);
    G.turn = G.best;
    if (eng_Total(G.hand[0])) return 0;
    for (int i = 0; i < np; i++) pair |= lp[i].w == 2;
    finish(pair);
    return 1;
}

/* moves n cards of group g (-1: any) from t to out, cheapest first: low plain cards without
 * points, or with points first when giving them to a winning partner */
static void pick(u8 *t, u8 *out, int g, int n, int give)
{
    while (n-- > 0) {
        int b = -1, bc = 0;
        for (int i = 0; i < 54; i++) {
            int c = (grp(i) == 4) * 1000 + (give ? -points(i) : points(i)) * 20 + lvl(i);
            if (t[i] && (g < 0 || grp(i) == g) && (b < 0 || c < bc)) b = i, bc = c;
        }
        t[b]--;
        out[b]++;
    }
}

/* machine lead: a tractor, a plain pair, a plain top card, else the cheapest card of the
 * longest plain suit (trumps last); never a throw */
static void lead_choice(int s, u8 *out)
{
    u8 t[54];
    Part q;
    int g, best = -1;
    memcpy(t, G.hand[s], 54);
    for (int n = 12; n >= 2; n--)
        for (g = 0; g < 5; g++)
            if (part(t, g, 2, n, -1, 1, &q) >= 0) { move(0, out, &q); return; }
    for (g = 0; g < 4; g++)
        if (part(t, g, 2, 1, -1, 1, &q) >= 0 || part(t, g, 1, 1, 10, 1, &q) >= 0) {
            move(0, out, &q);
            return;
        }
    for (g = 0; g < 4; g++)
        if (in_grp(t, g) && (best < 0 || in_grp(t, g) > in_grp(t, best))) best = g;
    pick(t, out, best < 0 ? 4 : best, 1, 0);
}

/* machine follow: wins a single or pair lead cheaply, else plays the lowest legal cards; void
 * in the led plain suit, trumps when the lead has one part and partner is not winning */
static void follow(int s, u8 *out)
{
    u8 t[54];
    Part lp[54], q;
    int lg = one_grp(G.tc[G.lead]), np = split(G.tc[G.lead], lg, lp);
    int n = eng_Total(G.tc[G.lead]), give = G.best % 2 == s % 2, hg;
    memcpy(t, G.hand[s], 54);
    hg = in_grp(t, lg);
    if (hg <= n) {
        for (int i = 0; i < 54; i++) if (grp(i) == lg) out[i] = t[i], t[i] = 0;
        n -= hg;
    } else if (np == 1 && lp[0].n == 1 && !give && G.bg == lg
               && part(t, lg, lp[0].w, 1, G.bv, 0, &q) >= 0) {
        move(t, out, &q);
        n = 0;
    } else {
        int k = lp[0].w == 2 ? lp[0].n : 0, need = 0;
        for (int i = 0; i < np; i++) if (lp[i].w == 2) need += lp[i].n;
        if (need > pairs(t, lg)) need = pairs(t, lg);
        if (k > 1 && part(t, lg, 2, k, -1, 0, &q) >= 0) move(t, out, &q), need -= k, n -= 2 * k;
        for (; need > 0 && part(t, lg, 2, 1, -1, 0, &q) >= 0; need--) move(t, out, &q), n -= 2;
        pick(t, out, lg, n, give);
        n = 0;
    }
    if (n && !hg && lg != 4 && !give && np == 1
        && part(t, 4, lp[0].w, lp[0].n, G.bg == 4 ? G.bv : -1, 0, &q) >= 0) {
        move(t, out, &q);
        n = 0;
    }
    pick(t, out, -1, n, give);
}

static void choose(int s, u8 *out)
{
    memset(out, 0, 54);
    if (leading()) lead_choice(s, out); else follow(s, out);
}

/* ---- dealing and declaring ---- */

void eng_Clear(void)
{
    int st = G.state, lv0 = G.lv[0], lv1 = G.lv[1], z = G.zhuang;
    u8 deck[108];
    int paint[4];
    memcpy(deck, G.deck, sizeof deck);
    memcpy(paint, G.paint, sizeof paint);
    memset(&G, 0, sizeof G);
    memcpy(G.deck, deck, sizeof deck);
    memcpy(G.paint, paint, sizeof paint);
    G.state = st; G.lv[0] = lv0; G.lv[1] = lv1; G.zhuang = z;
    G.lseat = G.lhua = G.best = G.bg = -1;
    G.trump = -1;
    G.rank = G.lv[z >= 0 ? z % 2 : 0];
    make_order();
}

void eng_InitData(void)
{
    static int seeded;
    if (!seeded) srand((unsigned)time(0)), seeded = 1;
    eng_Clear();
    G.state = 10;
}

void eng_RandCard(void)
{
    for (int i = 0; i < 108; i++) G.deck[i] = (u8)(i % 54);
    for (int i = 107; i > 0; i--) {
        int j = rand() % (i + 1);
        u8 c = G.deck[i];
        G.deck[i] = G.deck[j];
        G.deck[j] = c;
    }
}

/* power of light i for seat s: 1 a single, 2 a pair of the played rank in that suit, 3 / 4 a
 * pair of small / big jokers; a declaration needs more power than the one standing */
static int power(int s, int i)
{
    if (i >= 4) return G.hand[s][48 + i] == 2 ? i - 1 : 0;
    return G.hand[s][(G.rank - 2) * 4 + i];
}

int eng_CanLight(int s, int i)
{
    return (G.state == 11 || G.state == 12) && i >= 0 && i < 6 && power(s, i) > G.lpow;
}

static void declare(int s, int i)
{
    G.lseat = s; G.lhua = i; G.lpow = power(s, i);
    G.trump = i < 4 ? i : -1;
    make_order();
}

int eng_UserLight(int i)
{
    if (!eng_CanLight(0, i)) return 0;
    declare(0, i);
    return 1;
}

int eng_GetCurLightZhuCard(void)
{
    if (G.lseat < 0) return 0;
    return (G.lhua < 4 ? (G.rank - 2) * 4 + G.lhua : 48 + G.lhua) + 1;
}

/* a machine seat declares a suit it holds a played-rank card of when it is long in it (at
 * least a quarter of its hand plus one), never over its partner */
static void machine_light(int s)
{
    int n = eng_Total(G.hand[s]);
    if (n < 8 || (G.lseat >= 0 && G.lseat != s && G.lseat % 2 == s % 2)) return;
    for (int i = 0; i < 4; i++) {
        int len = 0;
        for (int id = i; id < 52; id += 4) len += G.hand[s][id];
        if (eng_CanLight(s, i) && len * 4 >= n + 4) { declare(s, i); return; }
    }
}

static void deal_one(void)
{
    int s = (G.first + G.ndealt) % 4;
    G.hand[s][G.deck[G.ndealt++]]++;
    if (s) machine_light(s);
}

int eng_PutFirstOneCard(void)
{
    G.state = 11;
    G.first = G.zhuang >= 0 ? G.zhuang : 0;
    G.rank = G.lv[G.zhuang >= 0 ? G.zhuang % 2 : 0];
    G.trump = -1;
    make_order();
    memset(G.di, 0, sizeof G.di);
    for (int i = 100; i < 108; i++) G.di[G.deck[i]]++;
    deal_one();
    return 1;
}

int eng_PutOneCard(void)
{
    if (G.ndealt >= 100) { G.state = 12; return 0; }
    deal_one();
    return 1;
}

/* ---- bottom ---- */

void eng_DaDi(void)
{
    if (G.zhuang < 0) G.zhuang = G.lseat;     /* first round: the declarer deals */
    for (int i = 0; i < 54; i++) G.hand[G.zhuang][i] += G.di[i];
    G.state = G.zhuang ? 15 : 16;
}

static void start_play(void)
{
    G.state = 17;
    G.turn = G.zhuang;
    G.nt = 0;
}

void eng_Kou(void)
{
    u8 t[54];
    memcpy(t, G.hand[G.zhuang], 54);
    memset(G.di, 0, 54);
    pick(t, G.di, -1, 8, 0);
    memcpy(G.hand[G.zhuang], t, 54);
    start_play();
}

/* seat 0's selection, matched to its hand by value */
static void selected(u8 *p)
{
    for (int i = 0; i < 54; i++) p[i] = G.sel[i] < G.hand[0][i] ? G.sel[i] : G.hand[0][i];
}

void eng_PeopleKou(void)
{
    selected(G.di);
    for (int i = 0; i < 54; i++) G.hand[0][i] -= G.di[i];
    start_play();
}

void eng_SetSelPokers(const signed char *b, int n)
{
    memset(G.sel, 0, 54);
    for (int i = 0; i < n; i++) if (b[i] >= 1 && b[i] <= 54) G.sel[b[i] - 1]++;
}

/* ---- tricks ---- */

int eng_PeopleCanChu(void)
{
    u8 p[54];
    selected(p);
    return judge(0, p);
}

int eng_ChuPai2(void)
{
    u8 p[54];
    Part lp[54];
    selected(p);
    if (judge(0, p) == 1) {     /* a beaten throw: only its smallest part is played */
        int np = split(p, one_grp(p), lp);
        memset(p, 0, 54);
        move(0, p, &lp[np - 1]);
    }
    memset(G.sel, 0, 54);
    return play(0, p);
}

int eng_ChuPai(void)
{
    u8 p[54];
    while (G.state == 17 && G.turn != 0) {
        choose(G.turn, p);
        if (play(G.turn, p)) return 1;
    }
    return G.state == 19;
}

int eng_ChuPaiIndex(void) { return leading() ? 0 : G.nt; }
int eng_FirstSize(void) { return G.nt ? eng_Total(G.tc[G.lead]) : 0; }
int eng_BakFirstSize(void) { return eng_Total(G.bc[G.blead]); }

int eng_GetTiShi(void)
{
    if (G.state != 17 || G.turn != 0 || !eng_Total(G.hand[0])) return 0;
    choose(0, G.hint);
    return 1;
}

int eng_GetCards(u8 *out, int *counts)
{
    for (int g = 0; g < 5; g++) counts[g] = in_grp(G.hand[0], g);
    return eng_Bytes(G.hand[0], out);
}

int eng_GetTiShiIndex(int *idx)
{
    u8 used[54] = {0}, h[54];
    int n = eng_Bytes(G.hand[0], h), m = 0;
    for (int j = 0; j < n; j++)
        if (used[h[j] - 1] < G.hint[h[j] - 1]) used[h[j] - 1]++, idx[m++] = j;
    return m;
}
