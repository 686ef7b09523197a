/* The game core behind MainUI's native methods: plain C, no JNI (jni.c wraps it).
 *
 * Cards: id 0..51 = (rank - 2) * 4 + suit (rank 2..14, suit 0 spade, 1 heart, 2 club,
 * 3 diamond), 52 small joker, 53 big joker; that is TractorTableView's image order. A card
 * byte, as Java sees it, is id + 1 (0 = no card). Card sets are counts per id (0..2).
 */
#ifndef ENGINE_H
#define ENGINE_H

typedef unsigned char u8;

struct game {
    int state, lv[2], zhuang;       /* GetState, team levels, dealer seat (-1 none yet) */
    int rank, trump;                /* rank played this round; trump suit, -1 none */
    int lseat, lhua, lpow;          /* declaration: seat (-1 none), light 0..5, power 1..4 */
    u8 deck[108];
    int ndealt, first;              /* cards dealt; seat given the first card */
    u8 hand[4][54], di[54];         /* hands; the bottom */
    u8 tc[4][54], bc[4][54];        /* each seat's play in this trick / the previous trick */
    int nt, lead, blead, turn;      /* plays in this trick (4: complete), leaders, next seat */
    int best, bg, bv;               /* winner so far, its group and value */
    int pts, cur, waiting;          /* GetScore, GetCurScore, IsWaiting */
    u8 sel[54], hint[54];           /* seat 0's selection; the hint */
    int paint[4];
};
extern struct game G;

void eng_InitData(void);
void eng_Clear(void);
void eng_RandCard(void);
int eng_PutFirstOneCard(void);
int eng_PutOneCard(void);                   /* 0 once all 100 are dealt (state 12) */
int eng_CanLight(int seat, int light);
int eng_UserLight(int light);               /* seat 0 declares */
int eng_GetCurLightZhuCard(void);           /* card byte */
void eng_DaDi(void);
void eng_Kou(void);
void eng_PeopleKou(void);
void eng_SetSelPokers(const signed char *b, int n);
int eng_PeopleCanChu(void);
int eng_ChuPai(void);
int eng_ChuPai2(void);
int eng_GetTiShi(void);
int eng_GetTiShiIndex(int *idx);
int eng_GetCards(u8 *out, int *counts);     /* seat 0's hand in order, group counts; returns size */
int eng_Bytes(const u8 *set, u8 *out);      /* a card set as bytes in hand order; returns size */
int eng_Total(const u8 *set);
int eng_ChuPaiIndex(void);
int eng_FirstSize(void);
int eng_BakFirstSize(void);

#endif
