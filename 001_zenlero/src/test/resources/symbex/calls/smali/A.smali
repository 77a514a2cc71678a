.class public Lcom/example/calls/A;
.super Ljava/lang/Object;

.method public v()I
    .registers 2
    const/4 v0, 1
    return v0
.end method
