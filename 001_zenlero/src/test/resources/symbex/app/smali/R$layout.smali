.class public final Lcom/example/symbex/R$layout;
.super Ljava/lang/Object;

.field public static final main:I = 0x7f020000
