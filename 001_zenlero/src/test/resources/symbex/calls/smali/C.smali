.class public Lcom/example/calls/C;
.super Lcom/example/calls/B;

.method public constructor <init>()V
    .registers 1
    invoke-direct {p0}, Lcom/example/calls/B;-><init>()V
    return-void
.end method
