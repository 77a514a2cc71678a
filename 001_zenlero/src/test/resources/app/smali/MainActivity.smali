.class public Lcom/example/app/MainActivity;
.super Landroid/app/Activity;

.method public constructor <init>()V
    .registers 1
    invoke-direct {p0}, Landroid/app/Activity;-><init>()V
    return-void
.end method

.method protected onCreate(Landroid/os/Bundle;)V
    .registers 6
    invoke-super {p0, p1}, Landroid/app/Activity;->onCreate(Landroid/os/Bundle;)V
    const/high16 v0, 0x7f020000
    invoke-virtual {p0, v0}, Lcom/example/app/MainActivity;->setContentView(I)V
    const/16 v0, 200
    add-int/lit8 v1, v0, 10
    if-lez v1, :end
    new-instance v0, Lcom/example/app/Calc;
    invoke-direct {v0}, Lcom/example/app/Calc;-><init>()V
    const/4 v2, 1
    new-array v2, v2, [I
    const/4 v3, 0
    aput v1, v2, v3
    check-cast v0, Lcom/example/app/Calc;
    invoke-virtual {v0, v2}, Lcom/example/app/Calc;->sum([I)I
    move-result v2
    invoke-static {v2}, Lcom/example/app/Calc;->twice(I)I
    move-result v2
    iput v2, v0, Lcom/example/app/Calc;->total:I
    :end
    return-void
.end method
