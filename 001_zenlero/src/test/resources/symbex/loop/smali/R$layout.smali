.class public final Lcom/example/loop/R$layout;
.super Ljava/lang/Object;

.field public static final main:I = 0x7f020000
