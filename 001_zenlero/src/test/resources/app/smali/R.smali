.class public final Lcom/example/app/R;
.super Ljava/lang/Object;
