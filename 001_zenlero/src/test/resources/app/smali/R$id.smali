.class public final Lcom/example/app/R$id;
.super Ljava/lang/Object;

.field public static final ok:I = 0x7f030000
