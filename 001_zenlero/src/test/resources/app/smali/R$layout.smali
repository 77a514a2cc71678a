.class public final Lcom/example/app/R$layout;
.super Ljava/lang/Object;

.field public static final main:I = 0x7f020000
