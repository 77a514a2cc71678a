.class public Lcom/example/calls/B;
.super Lcom/example/calls/A;

# super.v() + 1
.method public v()I
    .registers 2
    invoke-super {p0}, Lcom/example/calls/A;->v()I
    move-result v0
    add-int/lit8 v0, v0, 1
    return v0
.end method
