.class public Lcom/example/loop/MainActivity;
.super Landroid/app/Activity;

# never set, so its value is symbolic
.field count:I

# setContentView(R.layout.main), then a loop bounded by the unset field
.method public onCreate(Landroid/os/Bundle;)V
    .registers 3
    const v0, 0x7f020000
    invoke-virtual {p0, v0}, Lcom/example/loop/MainActivity;->setContentView(I)V
    iget v0, p0, Lcom/example/loop/MainActivity;->count:I
    invoke-static {v0}, Lcom/example/loop/MainActivity;->sum(I)I
    move-result v0
    return-void
.end method

# n + (n-1) + ... + 1
.method static sum(I)I
    .registers 2
    const/4 v0, 0
    :loop
    if-lez p0, :end
    add-int/2addr v0, p0
    add-int/lit8 p0, p0, -1
    goto :loop
    :end
    return v0
.end method
